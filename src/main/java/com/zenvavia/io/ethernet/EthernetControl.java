package com.zenvavia.io.ethernet;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class EthernetControl {
	
	/**
	 * Shared across all instances, so opening a second connection replaces the streams the first
	 * one writes to and reads from.
	 */
	private static OutputStream mOut = null;
	private static InputStream mIn = null;
	private Socket mSocket = null;
	private String mReceivedMsg = null;
	private boolean mReadFlag = false;
	
	
	/**
	 * Open the ethernet connection to printer
	 * @param ip 
	 * @param port
	 * @throws Exception
	 */
	public void socketOpen(final String ip, final int port) throws Exception 
	{
		final Thread t = new Thread() 
		{
			@Override
			public void run() 
			{
				try
				{
					// Connecting runs on its own thread, so socketOpen returns before the socket
					// exists and never reports a failed connect; the caller must allow time before
					// writing.
					mSocket = new Socket(ip,port);
					if(mSocket.isConnected())
					{	
						mOut = mSocket.getOutputStream();
						mIn =  mSocket.getInputStream();
						socketReadThread();
					}
					else
						throw new SocketException();
	
				}
				catch(Exception e)
				{				
					e.printStackTrace();
					try 
					{
						throw e;
					} 
					catch (Exception e1) 
					{
						e1.printStackTrace();
					}
				}
			}
		};
		t.start();
	}
	
	/**
	 * Close the ethernet connection to the printer
	 * @throws Exception
	 */
	public void socketClose() throws Exception 
	{
		try 
		{
			this.mReadFlag =false;
			if(mOut != null)
				mOut.close();
			if(mIn != null)
				mIn.close();
			if(mSocket != null && !mSocket.isClosed())
				mSocket.close();	
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * This is a private thread which reads response from printer continuously (with 500ms delay each) from socket.
	 * @throws Exception
	 */
	
	private void socketReadThread() throws Exception 
	{
		try
		{
			final Thread t = new Thread() 
			{
				@Override
				public void run() 
				{
					try 
					{
						byte[] mTmpByte = null;
						// Set here, after the connect succeeds; socketClose clears it, which ends
						// the loop after the current read.
						mReadFlag = true;
						while(mReadFlag)
						{
							if(mSocket.isConnected())
							{
								mTmpByte = new byte[1024];
								// Blocks until data arrives. The whole 1024-byte buffer becomes
								// text, so a short reply is followed by zero characters up to
								// 1024.
								mIn.read(mTmpByte);
								String tempStr = new String(mTmpByte);
								// Replies build up until SocketRead takes them and leaves the
								// field null.
								if(mReceivedMsg == null)
									mReceivedMsg = new String(tempStr);
								else
									mReceivedMsg = new String(mReceivedMsg + tempStr);
								// Pauses between reads, so a reply has up to 500 ms before it
								// shows up in mReceivedMsg.
								Thread.sleep(500);
							}
							else
								break;
						}
					} 
					catch(Exception e) 
					{
						e.printStackTrace();
						try 
						{
							throw e;
						} 
						catch (Exception e1)
						{
							e1.printStackTrace();
						}
					}
				}
			};
			t.start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	
	/**
	 * This method used to send the data to printer over ethernet connection
	 * @param mData
	 * @return
	 * @throws Exception
	 */
	public int socketWrite(final byte[] mData) throws Exception
	{
		try 
		{
			// The write runs on a new thread, so data is not yet sent when this returns, and a
			// failure is only printed.
			final Thread t = new Thread() 
			{
				@Override
				public void run() 
				{
					try 
					{
						 mOut.flush();
						 mOut.write(mData);
					} 
					catch(Exception e) 
					{
						e.printStackTrace();
						try {
							throw e;
						} 
						catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			};
			t.start();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		// Always returns 1 once the thread starts, whether or not the write succeeds.
		return 1;
	}
		
	/**
	 * This method used to return the response from printer.
	 * @return
	 * @throws Exception
	 */
	public String SocketRead() throws Exception
	{
		try 
		{
			// Hands back what has built up since the last call and empties it; null means nothing
			// arrived.
			String tempStr = mReceivedMsg;
			mReceivedMsg = null;
			return tempStr;
		} 
		catch(Exception e)
		{
			throw e;
		}
	}
}
