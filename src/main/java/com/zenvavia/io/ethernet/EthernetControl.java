package com.zenvavia.io.ethernet;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class EthernetControl {
	
	private OutputStream mOut = null;
	private InputStream mIn = null;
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
		final Exception[] mError = new Exception[1];
		final Thread t = new Thread() 
		{
			@Override
			public void run() 
			{
				try
				{
					// Connecting runs on its own thread, which socketOpen waits for, so the streams
					// are set when it returns and a failed connect is thrown to the caller.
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
					mError[0] = e;
				}
			}
		};
		t.start();
		t.join();
		if(mError[0] != null)
			throw mError[0];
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
								// Blocks until data arrives; only the bytes read become text, and
								// the end of the stream ends the loop.
								int mCount = mIn.read(mTmpByte);
								if(mCount < 0)
									break;
								String tempStr = new String(mTmpByte, 0, mCount);
								// Replies build up until SocketRead takes them and leaves the
								// field null.
								synchronized(EthernetControl.this)
								{
									if(mReceivedMsg == null)
										mReceivedMsg = tempStr;
									else
										mReceivedMsg = mReceivedMsg + tempStr;
								}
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
		final Exception[] mError = new Exception[1];
		try 
		{
			// The write runs on a new thread and is waited for, so writes reach the printer in
			// the order they are made, and a failure is thrown to the caller.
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
						mError[0] = e;
					}
				}
			};
			t.start();
			t.join();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		if(mError[0] != null)
			throw mError[0];
		// Returns 1 once the data is written.
		return 1;
	}
		
	/**
	 * This method used to return the response from printer.
	 * @return
	 * @throws Exception
	 */
	public synchronized String SocketRead() throws Exception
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
