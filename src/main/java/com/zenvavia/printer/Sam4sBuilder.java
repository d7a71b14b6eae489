/*
 * Builds a stream of printer command bytes in memory: each add method fills a small byte array
 * with a command prefix and its parameter bytes and appends it to one shared
 * ByteArrayOutputStream, so the stream holds the commands in call order. Most of these arrays are
 * one byte longer than the bytes set, so a zero byte follows those commands. Text, raw command,
 * symbol, barcode and image data are instead closed, and some also opened, by explicit zero bytes.
 * The language set at construction and changed by addTextLang picks the character encoding addText
 * uses, so it must be set before the text it affects. After clearCommandBuffer the buffer is null,
 * and createCommandBuffer must run before any further add call.
 */
package com.zenvavia.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class Sam4sBuilder {
	
	public static final int PARAM_DEFAULT  = -2;
	public static final int PARAM_UNSPECIFIED = -1;

	//Constants for parameter: alignment [Align]
	public static final int ALIGN_LEFT   = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT  = 2;

	//Constants for parameter: no label (TRUE or FALSE) [Boolean]
	public static final int FALSE        = 0;
	public static final int TRUE         = 1;

	//Constants for parameter: font type [Font]
	public static final int FONT_A       = 0;
	public static final int FONT_B       = 1;

	//Constants for parameter: barcode type [Barcode]
	public static final int BARCODE_UPC_A  = 0;
	public static final int BARCODE_UPC_E  = 1;
	public static final int BARCODE_EAN13  = 2;
	public static final int BARCODE_JAN13  = 3;
	public static final int BARCODE_EAN8   = 4;
	public static final int BARCODE_JAN8   = 5;
	public static final int BARCODE_CODE39 = 6;
	public static final int BARCODE_ITF    = 7;
	public static final int BARCODE_CODABAR   = 8;
	public static final int BARCODE_CODE93    = 9;
	public static final int BARCODE_CODE128   = 10;

	//Constants for parameter: symbal type [Symbol]
	public static final int SYMBOL_PDF417_STANDARD = 0;
	public static final int SYMBOL_QRCODE_MODEL = 1;

	//Constants for parameter: HRI type [HRI]
	public static final int HRI_NONE     = 0;
	public static final int HRI_ABOVE    = 1;
	public static final int HRI_BELOW    = 2;
	public static final int HRI_BOTH     = 3;

	//Constants for parameter: line type [Line]
	public static final int LINE_THIN          = 0;
	public static final int LINE_MEDIUM        = 1;
	public static final int LINE_THICK         = 2;
	public static final int LINE_THIN_DOUBLE   = 3;
	public static final int LINE_MEDIUM_DOUBLE = 4;
	public static final int LINE_THICK_DOUBLE  = 5;

	//Constants for parameter: logo key code1, code2 [Logo]
	public static final int LOGO_NORMAL = 0;
	/**
	 * addLogo also accepts the characters '0' to '3' in place of these values.
	 */
	public static final int LOGO_WIDTH_DOUBLE = 1;
	public static final int LOGO_HEIGHT_DOUBLE = 2;
	public static final int LOGO_WIDTH_HEIGHT_DOUBLE = 3;

	//Constants for parameter: QR symbol model (symbol type) [Model]
	public static final int MODEL_ANK = 0;
	public static final int MODEL_JAPANESE = 1;

	//Constants for parameter: language [Lang]
	public static final int LANG_EN  = 0;
	/**
	 * Matches the 0x0d parameter byte that addTextLang sends for Korean; any language other than
	 * LANG_EN makes addText encode with MS949.
	 */
	public static final int LANG_KO = 13;

	//Constants for parameter: direction [Direction]
	public static final int DIRECTION_LEFT_TO_RIGHT = 0;
	/**
	 * addTextDirection also accepts the characters '0' to '3' in place of these values.
	 */
	public static final int DIRECTION_BOTTOM_TO_TOP = 1;
	public static final int DIRECTION_RIGHT_TO_LEFT = 2;
	public static final int DIRECTION_TOP_TO_BOTTOM = 3;

	//Constants for parameter: color [Color]
	public static final int COLOR_NONE = 0;
	public static final int COLOR_1    = 1;
	public static final int COLOR_2    = 2;

	//Constants for parameter: cut type [Cut]
	public static final int CUT_NO_FEED = 0;
	public static final int CUT_FEED    = 1;
	public static final int CUT_RESERVE = 2;

	//Constants for parameter: drawer number [Drawer]
	public static final int DRAWER_1   = 0;
	public static final int DRAWER_2  = 1;

    //Constants for parameter: PDF417 level (symbol level) [Level]
	public static final int LEVEL_DEFAULT = 13;
	/**
	 * 48 to 56 are the character codes of '0' to '8'; addSymbol sends the chosen value unchanged
	 * as the PDF417 level byte.
	 */
	public static final int LEVEL_0 = 48;
	public static final int LEVEL_1 = 49;
	public static final int LEVEL_2 = 50;
	public static final int LEVEL_3 = 51;
	public static final int LEVEL_4 = 52;
	public static final int LEVEL_5 = 53;
	public static final int LEVEL_6 = 54;
	public static final int LEVEL_7 = 55;
	public static final int LEVEL_8 = 56;

	//Constants for parameter: QR level (symbol level) [Level]
	public static final int LEVEL_L = 9;
	/**
	 * addSymbol sends these unchanged as the QR level byte.
	 */
	public static final int LEVEL_M = 10;
	public static final int LEVEL_Q = 11;
	public static final int LEVEL_H = 12;

	//Constants for parameter: pattern [Pattern]
	public static final int PATTERN_A = 1;
	public static final int PATTERN_B = 2;
	public static final int PATTERN_C = 3;
	public static final int PATTERN_D = 4;
	public static final int PATTERN_E = 5;
	public static final int PATTERN_ERROR = 6;
	public static final int PATTERN_PAPER_END = 7;

	/**
	 * Receives every command in call order; it is null after clearCommandBuffer, so add calls then
	 * throw NullPointerException until createCommandBuffer runs again.
	 */
	ByteArrayOutputStream mCommandData      = null;
	
	/**
	 * Only compared against LANG_EN: any other value makes addText use MS949.
	 */
	private int           mLang             = LANG_EN;

	/**
	 * The language is stored without writing a language command, so only the encoding addText uses
	 * changes; addTextLang sends the command as well.
	 */
	public Sam4sBuilder( String printerModel, int lang )throws Exception {
		mLang = lang;
		
		createCommandBuffer();
	}

	/**
	 * Replaces the buffer with an empty one, dropping any earlier commands; it returns 0 in every
	 * case.
	 */
	public int createCommandBuffer()throws Exception {
		mCommandData = new ByteArrayOutputStream();

		return 0;
	}

	/**
	 * A second call without createCommandBuffer in between throws NullPointerException, because
	 * reset is then called on the null field.
	 */
	public void clearCommandBuffer() {
		mCommandData.reset();
		mCommandData = null;
	}

	/**
	 * Any value other than the three constants leaves the parameter byte 0, the same as
	 * ALIGN_LEFT.
	 */
	public void addTextAlign(int align)throws Exception{
		byte mTextAlign[] = new byte[4];
		mTextAlign[0] = 0x1b;
		mTextAlign[1] = 0x61;

		switch(align){
			case ALIGN_LEFT:
				mTextAlign[2] = 0x00;
				break;
			case ALIGN_CENTER:
				mTextAlign[2] = 0x01;
				break;
			case ALIGN_RIGHT:
				mTextAlign[2] = 0x02;
				break;
		}
		mCommandData.write( mTextAlign );
	}

	public void addTextLineSpace(int linespc)throws Exception{
		byte mTextLineSpace[] = new byte[4];
		mTextLineSpace[0] = 0x1b;
		mTextLineSpace[1] = 0x33;

		// The cast keeps only the low 8 bits, so 300 is sent as 44.
		mTextLineSpace[2] = (byte) linespc;

		mCommandData.write( mTextLineSpace );
	}

	public void addTextRotate(int rotate)throws Exception{
		byte mTextRotate[] = new byte[4];
		mTextRotate[0] = 0x1b;
		mTextRotate[1] = 0x56;

		// rotate is sent as a raw byte with no mapping.
		mTextRotate[2] = (byte) rotate;

		mCommandData.write( mTextRotate );
	}

	/**
	 * The encoding follows mLang at the time of the call: LANG_EN uses the platform default
	 * charset of getBytes(), any other value MS949. The text is framed by a zero byte on each
	 * side.
	 */
	public void addText(String data)throws Exception{
		byte[] mText;

		if(mLang == LANG_EN){
			mText = data.getBytes();
		}else{
			mText = data.getBytes("MS949");
		}

		mCommandData.write( 0x00 );
		mCommandData.write( mText );
		mCommandData.write( 0x00 );
	}

	public void addTextLang(int lang)throws Exception{
		byte mTextLang[] = new byte[4];

		mTextLang[0] = 0x1b;
		mTextLang[1] = 0x52;
		// This preset stays when lang is neither constant, so such a value sends the Korean
		// parameter but leaves mLang, and with it the encoding addText uses, unchanged.
		mTextLang[2] = 0x0d;

		switch(lang){
		case LANG_EN:
			mTextLang[2] = 0x00;
			mLang = LANG_EN;
			break;
		case LANG_KO:
			mTextLang[2] = 0x0d;
			mLang = LANG_KO;
			break;
		}

		mCommandData.write( mTextLang );
	}

	public void addTextFont(int font)throws Exception{
		byte mTextFont[] = new byte[4];
		mTextFont[0] = 0x1b;
		mTextFont[1] = 0x4d;

		switch(font){
			case FONT_A:
				mTextFont[2] = 0x00;
				break;
			case FONT_B:
				mTextFont[2] = 0x01;
				break;
		}
		mCommandData.write( mTextFont );
	}

	/**
	 * The parameter byte adds 0x20 for double width and 0x10 for double height; with both false it
	 * stays 0x00.
	 */
	public void addTextDouble(boolean dW, boolean dH)throws Exception{
		byte mTextDouble[] = new byte[4];
		mTextDouble[0] = 0x1b;
		mTextDouble[1] = 0x21;

		if( dW == true && dH == true){
			mTextDouble[2] = 0x30;
		}else if( dW == true && dH == false){
			mTextDouble[2] = 0x20;
		}else if( dW == false && dH == true){
			mTextDouble[2] = 0x10;
		}
		mCommandData.write( mTextDouble );
	}

	public void addTextSize(int width, int height)throws Exception{
		byte mTextSize[] = new byte[4];
		mTextSize[0] = 0x1d;
		mTextSize[1] = 0x21;

		// Width goes in the high nibble and height in the low one, each counted from 1: width 2,
		// height 3 gives 1*16 + 2 = 0x12, and width 1, height 1 gives 0.
		mTextSize[2] = (byte)( (width - 1  ) * 16 + (height - 1 ) );

		mCommandData.write( mTextSize );
	}

	public void addTextPosition(int x)throws Exception{
		byte mTextPosition[] = new byte[5];
		mTextPosition[0] = 0x1b;
		mTextPosition[1] = 0x24;

		// x is split into low and high bytes: 300 gives 44, then 1.
		mTextPosition[2] = (byte)( x % 256 );
		mTextPosition[3] = (byte)( x / 256 );

		mCommandData.write( mTextPosition );
	}

	/**
	 * Writes four commands in a fixed order: reverse, underline, bold, then colour, each carrying
	 * its own on/off or colour byte.
	 */
	public void addTextStyle(boolean reverse, boolean ul, boolean em, int color)throws Exception{
		byte mReverse[] = new byte[4];
		mReverse[0] = 0x1d;
		mReverse[1] = 0x42;

		if(reverse){
			mReverse[2] = 0x01;
		}else{
			mReverse[2] = 0x00;
		}

		byte mTextUnderline[] = new byte[4];
		mTextUnderline[0] = 0x1b;
		mTextUnderline[1] = 0x2d;

		if(ul){
			mTextUnderline[2] = 0x01;
		}else{
			mTextUnderline[2] = 0x00;
		}

		byte mTextBold[] = new byte[4];
		mTextBold[0] = 0x1b;
		mTextBold[1] = 0x45;

		if(em){
			mTextBold[2] = 0x01;
		}else{
			mTextBold[2] = 0x00;
		}

		byte mTextStyleColor[] = new byte[8];
		mTextStyleColor[0] = 0x1d;
		mTextStyleColor[1] = 0x28;
		mTextStyleColor[2] = 0x4e;
		mTextStyleColor[3] = 0x02;
		mTextStyleColor[5] = 0x30;
		mTextStyleColor[6] = 0x31;

		// COLOR_NONE sends 0x30, COLOR_2 sends 0x32, and COLOR_1 or any other value sends 0x31, so
		// the 0x31 set above is always replaced.
		if(color == COLOR_NONE){
			mTextStyleColor[6] = 0x30;
		}else if(color == COLOR_2){
			mTextStyleColor[6] = 0x32;
		}else{
			mTextStyleColor[6] = 0x31;
		}

		mCommandData.write( mReverse );
		mCommandData.write( mTextUnderline );
		mCommandData.write( mTextBold );
		mCommandData.write( mTextStyleColor );
	}

	/**
	 * Sends the same command as the first one written by addTextStyle.
	 */
	public void addReverse(boolean isOn)throws Exception{
		byte mReverse[] = new byte[4];
		mReverse[0] = 0x1d;
		mReverse[1] = 0x42;

		if(isOn){
			mReverse[2] = 0x01;
		}else{
			mReverse[2] = 0x00;
		}

		mCommandData.write( mReverse );
	}

	public void addTextUnderline(boolean isOn)throws Exception{
		byte mTextUnderline[] = new byte[4];
		mTextUnderline[0] = 0x1b;
		mTextUnderline[1] = 0x2d;

		if(isOn){
			mTextUnderline[2] = 0x01;
		}else{
			mTextUnderline[2] = 0x00;
		}
		mCommandData.write( mTextUnderline );
	}

	public void addTextBold(boolean isOn)throws Exception{
		byte mTextBold[] = new byte[4];
		mTextBold[0] = 0x1b;
		mTextBold[1] = 0x45;

		if(isOn){
			mTextBold[2] = 0x01;
		}else{
			mTextBold[2] = 0x00;
		}
		mCommandData.write( mTextBold );
	}

	public void addTextDirection(int direction)throws Exception{
		byte mTextDirection[] = new byte[4];
		mTextDirection[0] = 0x1b;
		mTextDirection[1] = 0x54;

		switch(direction){
			// The character codes '0' to '3' are accepted as well as the constants; any other
			// value leaves the byte 0, the left-to-right setting.
			case DIRECTION_LEFT_TO_RIGHT: case '0':
				mTextDirection[2] = 0x00;
				break;
			case DIRECTION_BOTTOM_TO_TOP: case '1':
				mTextDirection[2] = 0x01;
				break;
			case DIRECTION_RIGHT_TO_LEFT: case '2':
				mTextDirection[2] = 0x02;
				break;
			case DIRECTION_TOP_TO_BOTTOM: case '3':
				mTextDirection[2] = 0x03;
				break;
		}
		mCommandData.write( mTextDirection );
	}

	public void addFeedUnit(int unit)throws Exception{
		byte mFeedUnit[] = new byte[4];
		mFeedUnit[0] = 0x1b;
		mFeedUnit[1] = 0x4a;

		// Only the low 8 bits are sent, so units above 255 wrap; addCut passes 200 here.
		mFeedUnit[2] = (byte) unit;

		mCommandData.write( mFeedUnit );
	}

	public void addFeedLine(int line)throws Exception{
		byte mFeedLine[] = new byte[4];
		mFeedLine[0] = 0x1b;
		mFeedLine[1] = 0x64;

		// The line count is sent as one byte, so 256 wraps to 0.
		mFeedLine[2] = (byte) line;

		mCommandData.write( mFeedLine );
	}

	/**
	 * imageNo is sent as one byte; logoMode accepts the constants or the characters '0' to '3',
	 * and any other value leaves the mode byte 0.
	 */
	public void addLogo(int imageNo, int logoMode)throws Exception{
		byte mLogo[] = new byte[5];
		mLogo[0] = 0x1c;
		mLogo[1] = 0x70;

		mLogo[2] = (byte) imageNo;

		switch(logoMode){
			case LOGO_NORMAL: case '0':
				mLogo[3] = 0x00;
				break;
			case LOGO_WIDTH_DOUBLE: case '1':
				mLogo[3] = 0x01;
				break;
			case LOGO_HEIGHT_DOUBLE: case '2':
				mLogo[3] = 0x02;
				break;
			case LOGO_WIDTH_HEIGHT_DOUBLE: case '3':
				mLogo[3] = 0x03;
				break;
		}
		mCommandData.write( mLogo );
	}

	public void addBarcode( String data, int type, int hri, int font, int width, int height)throws Exception{

		// The length comes from the default-charset bytes and is sent as one byte, so data longer
		// than 255 bytes wraps; for example 260 becomes 4.
		int mBarDataLength = data.getBytes().length;
		// The 16-byte header holds four three-byte setting commands (HRI position, HRI font, bar
		// width, bar height), then the barcode command with its type byte and the data length.
		byte mBarcode[] = new byte[16];

		mBarcode[0] = 0x1d;
		mBarcode[1] = 0x48;
		/* HRI */
		mBarcode[2] = (byte) hri;
		mBarcode[3] = 0x1d;
		mBarcode[4] = 0x66;
		/* HRI 폰트 */
		mBarcode[5] = (byte) font;
		mBarcode[6] = 0x1d;
		mBarcode[7] = 0x77;
		/* 바코드 가로길이 */
		mBarcode[8] = (byte) width;
		mBarcode[9] = 0x1d;
		mBarcode[10] = 0x68;
		/* 바코드 세로길이 */
		mBarcode[11] = (byte) height;
		mBarcode[12] = 0x1d;
		mBarcode[13] = 0x6b;

		// EAN13 and JAN13 share one type byte, as do EAN8 and JAN8; an unknown type gets the same
		// byte as CODE39.
		switch(type){
			case BARCODE_UPC_A:
                mBarcode[14] = 0x41;
				mBarcode[15] = (byte) mBarDataLength;
				break;
			case BARCODE_UPC_E:
                mBarcode[14] = 0x42;
				mBarcode[15] = (byte) mBarDataLength;
				break;
			case BARCODE_EAN13: case BARCODE_JAN13:
                mBarcode[14] = 0x43;
				mBarcode[15] = (byte) mBarDataLength;
				break;
			case BARCODE_EAN8: case BARCODE_JAN8:
				mBarcode[14] = 0x44;
                mBarcode[15] = (byte) mBarDataLength;
				break;
			case BARCODE_CODE39:
				mBarcode[14] = 0x45;
                mBarcode[15] = (byte) mBarDataLength;
				break;
			case BARCODE_ITF:
				mBarcode[14] = 0x46;
                mBarcode[15] = (byte) mBarDataLength;
				break;
			case BARCODE_CODABAR:
				mBarcode[14] = 0x47;
                mBarcode[15] = (byte) mBarDataLength;
				break;
			case BARCODE_CODE93:
				mBarcode[14] = 0x48;
                mBarcode[15] = (byte) mBarDataLength;
				break;
			case BARCODE_CODE128:
				mBarcode[14] = 0x49;
				mBarcode[15] = (byte) mBarDataLength;
				break;
            default:
                mBarcode[14] = 0x45;
                mBarcode[15] = (byte) mBarDataLength;
        }
        mCommandData.write(mBarcode);
		// The data follows the header directly, and a single zero byte ends it.
		mCommandData.write( data.getBytes() );
		mCommandData.write( 0x00 );
	}

	/**
	 * Only the two symbol types write anything; for any other value the buffer is left unchanged.
	 * Each symbol is framed by zero bytes around a prefix of setting commands, the data and a
	 * closing command.
	 */
	public void addSymbol( String data, int type, int level, int width, int height, int size)throws Exception{
		byte tPDFPrefix[] = null;
		byte tPDFSuffix[] = null;
		byte tQRPrefix[] = null;
		byte tQRSuffix[] = null;
        switch (type) {
			case SYMBOL_PDF417_STANDARD: /* PDF417 */
				// The 57-byte prefix is seven commands sharing the lead 0x1d 0x28 0x6b followed by
				// a two-byte length; the bytes left unset stay 0 and serve as the high length
				// bytes and zero parameters.
				tPDFPrefix = new byte[57];
				tPDFPrefix[0] = 0x1d;
				tPDFPrefix[1] = 0x28;
				tPDFPrefix[2] = 0x6b;
				tPDFPrefix[3] = 0x03;

				tPDFPrefix[5] = 0x30;
				tPDFPrefix[6] = 0x41;

				tPDFPrefix[8] = 0x1d;
				tPDFPrefix[9] = 0x28;
				tPDFPrefix[10] = 0x6b;
				tPDFPrefix[11] = 0x03;
				tPDFPrefix[13] = 0x30;
				tPDFPrefix[14] = 0x42;

				tPDFPrefix[16] = 0x1d;
				tPDFPrefix[17] = 0x28;
				tPDFPrefix[18] = 0x6b;

				tPDFPrefix[19] = 0x03;

				tPDFPrefix[21] = 0x30;
				tPDFPrefix[22] = 0x43;
				tPDFPrefix[23] = (byte) width;

				tPDFPrefix[24] = 0x1d;
				tPDFPrefix[25] = 0x28;
				tPDFPrefix[26] = 0x6b;
				tPDFPrefix[27] = 0x03;
				tPDFPrefix[29] = 0x30;
				tPDFPrefix[30] = 0x44;
				tPDFPrefix[31] = (byte) height;

				tPDFPrefix[32] = 0x1d;
				tPDFPrefix[33] = 0x28;
				tPDFPrefix[34] = 0x6b;
				tPDFPrefix[35] = 0x04;
				tPDFPrefix[37] = 0x30;
				tPDFPrefix[38] = 0x45;
				tPDFPrefix[39] = 0x30;
				tPDFPrefix[40] = (byte) level;

				tPDFPrefix[41] = 0x1d;
				tPDFPrefix[42] = 0x28;
				tPDFPrefix[43] = 0x6b;
				tPDFPrefix[44] = 0x03;

				tPDFPrefix[46] = 0x30;
				tPDFPrefix[47] = 0x46;

				tPDFPrefix[49] = 0x1d;
				tPDFPrefix[50] = 0x28;
				tPDFPrefix[51] = 0x6b;
				// The length counts the data plus the three bytes 0x30 0x50 0x30 written before
				// it: 10 data bytes give 13 and 0, and 300 give 47 and 1.
				tPDFPrefix[52] = (byte)((data.getBytes().length+3) % 256);
				tPDFPrefix[53] = (byte)((data.getBytes().length+3) / 256);

				tPDFPrefix[54] = 0x30;
				tPDFPrefix[55] = 0x50;
				tPDFPrefix[56] = 0x30;

				// The suffix is one more command of the same form, written after the data.
				tPDFSuffix = new byte[8];
				tPDFSuffix[0] = 0x1d;
				tPDFSuffix[1] = 0x28;
				tPDFSuffix[2] = 0x6b;
				tPDFSuffix[3] = 0x03;

				tPDFSuffix[5] = 0x30;
				tPDFSuffix[6] = 0x51;
				tPDFSuffix[7] = 0x30;

				mCommandData.write( 0x00 );
				mCommandData.write( tPDFPrefix );
				mCommandData.write( data.getBytes() );
				mCommandData.write( tPDFSuffix );
				mCommandData.write( 0x00 );
                break;

            case SYMBOL_QRCODE_MODEL: /* QR Code Model */

				// The 33-byte prefix is four commands: one with a two-byte parameter, then width,
				// then level, then the data length with its three-byte header.
				tQRPrefix = new byte[33];
				tQRPrefix[0] = 0x1d;
				tQRPrefix[1] = 0x28;
				tQRPrefix[2] = 0x6b;
				tQRPrefix[3] = 0x04;

				tQRPrefix[5] = 0x31;
				tQRPrefix[6] = 0x41;
				tQRPrefix[7] = 0x32;

				tQRPrefix[9] = 0x1d;
				tQRPrefix[10] = 0x28;
				tQRPrefix[11] = 0x6b;
				tQRPrefix[12] = 0x03;
				tQRPrefix[14] = 0x31;
				tQRPrefix[15] = 0x43;
				tQRPrefix[16] = (byte) width;

				tQRPrefix[17] = 0x1d;
				tQRPrefix[18] = 0x28;
				tQRPrefix[19] = 0x6b;
				tQRPrefix[20] = 0x03;
				tQRPrefix[22] = 0x31;
				tQRPrefix[23] = 0x45;
				tQRPrefix[24] = (byte) level;

				tQRPrefix[25] = 0x1d;
				tQRPrefix[26] = 0x28;
				tQRPrefix[27] = 0x6b;
				// Computed as for PDF417: the data length plus the three bytes 0x31 0x50 0x30.
				tQRPrefix[28] = (byte)((data.getBytes().length+3) % 256);
				tQRPrefix[29] = (byte)((data.getBytes().length+3) / 256);

				tQRPrefix[30] = 0x31;
				tQRPrefix[31] = 0x50;
				tQRPrefix[32] = 0x30;

				tQRSuffix = new byte[8];
				tQRSuffix[0] = 0x1d;
				tQRSuffix[1] = 0x28;
				tQRSuffix[2] = 0x6b;
				tQRSuffix[3] = 0x03;

				tQRSuffix[5] = 0x31;
				tQRSuffix[6] = 0x51;
				tQRSuffix[7] = 0x30;
				mCommandData.write( 0x00 );
				mCommandData.write( tQRPrefix );
				mCommandData.write( data.getBytes() );
				mCommandData.write( tQRSuffix );
				mCommandData.write( 0x00 );
				break;
		}
	}

	public void addCut(int type)throws Exception{
		// Only CUT_FEED adds a feed first, 200 units through addFeedUnit; CUT_NO_FEED, CUT_RESERVE
		// and any other value go straight to the same cut command.
		switch(type){
			case CUT_FEED:
				addFeedUnit(200);
				break;
			case CUT_NO_FEED:
				break;
			case CUT_RESERVE:
				break;
		}
		byte mCut[] = new byte[4];
		mCut[0] = 0x1d;
		mCut[1] = 0x56;
		mCut[2] = 0x31;

		mCommandData.write( mCut );
	}

	public void addOpenCashDrawer(int drawerNo, int time)throws Exception{
		byte mOpenCashDrawer[] = new byte[5];
		mOpenCashDrawer[0] = 0x1b;
		mOpenCashDrawer[1] = 0x70;

		// DRAWER_2 sends 0x31; DRAWER_1 and any other value send 0x30.
		switch(drawerNo){
		case DRAWER_1:
			mOpenCashDrawer[2] = 0x30;
			break;
		case DRAWER_2:
			mOpenCashDrawer[2] = 0x31;
			break;
		default:
			mOpenCashDrawer[2] = 0x30;
			break;

		}
		// time is sent as one byte, so only its low 8 bits count, and the fifth byte is set to
		// zero explicitly.
		mOpenCashDrawer[3] = (byte) time;
		mOpenCashDrawer[4] = 0x00;
		mCommandData.write( mOpenCashDrawer );
	}

	/**
	 * The raw bytes are not checked and are framed by a zero byte on each side, like addText.
	 */
	public void addCommand(byte[] data)throws Exception{
		mCommandData.write( 0x00 );
		mCommandData.write( data );
		mCommandData.write( 0x00 );
	}

	public void addPageBegin()throws Exception{
		byte mPageBegin[] = new byte[3];
		mPageBegin[0] = 0x1b;
		mPageBegin[1] = 0x4c;
		mCommandData.write( mPageBegin );
	}

	public void addPageEnd()throws Exception{
		byte mPageEnd[] = new byte[2];
		mPageEnd[0] = 0x0c;
		mCommandData.write( mPageEnd );
	}

	/**
	 * Each of the four values is written low byte then high byte; for example width 576 gives 64
	 * and 2.
	 */
	public void addPageArea(int x, int y, int width, int height)throws Exception{
		byte mPageArea[] = new byte[11];
		mPageArea[0] = 0x1b;
		mPageArea[1] = 0x57;

		mPageArea[2] = (byte)( x % 256 );
		mPageArea[3] = (byte)( x / 256 );

		mPageArea[4] = (byte)( y % 256 );
		mPageArea[5] = (byte)( y / 256 );

		mPageArea[6] = (byte)( width % 256 );
		mPageArea[7] = (byte)( width / 256 );

		mPageArea[8] = (byte)( height % 256 );
		mPageArea[9] = (byte)( height / 256 );

		mCommandData.write( mPageArea );
	}

	public void addPageDirection(int dir)throws Exception{
		byte mPageDirection[] = new byte[4];

		mPageDirection[0] = 0x1b;
		mPageDirection[1] = 0x54;
		// dir is sent with no mapping, so the character forms that addTextDirection accepts are
		// sent unchanged here.
		mPageDirection[2] = (byte) dir;

		mCommandData.write( mPageDirection );

	}

	public void addPagePosition(int x, int y)throws Exception{
		byte mPagePosition[] = new byte[5];

		mPagePosition[0] = 0x1b;
		mPagePosition[1] = 0x5c;
		// Each coordinate is one byte, so only the low 8 bits of x and y are sent.
		mPagePosition[2] = (byte) x;
		mPagePosition[3] = (byte) y;

		mCommandData.write( mPagePosition );
	}

    public void addPageFormFeed()throws Exception{
        byte mPageFormFeed[] = new byte[3];

        mPageFormFeed[0] = 0x1b;
        mPageFormFeed[1] = 0x0c;
        mCommandData.write( mPageFormFeed );
    }

	public void addImage(Bitmap data, int width, int height)throws Exception{
		// The bitmap is scaled with filtering to the exact size asked for, so the later steps read
		// width by height pixels.
		Bitmap mResized = Bitmap.createScaledBitmap(data, width, height, true);
		byte[] mImageBuf;
		byte[] mGrayscaleData;
		// Bytes per row, rounded down: width 384 gives 48, and with height 200 the size bytes are
		// 48, 0, 200, 0.
		int    mWidth = width / 8;
		byte[] mImage = new byte[8];

		mImage[0] = 0x1d;
		mImage[1] = 0x76;
		mImage[2] = 0x30;
		mImage[4] = (byte)( mWidth % 256 );
		mImage[5] = (byte)( mWidth / 256 );
		mImage[6] = (byte)( height % 256 );
		mImage[7] = (byte)( height / 256 );

		mCommandData.write( mImage );

		// Conversion happens in two steps: each pixel becomes 1 for dark or 0 for light, then
		// eight of those values are packed into each byte.
		mGrayscaleData = convertArgbToGrayscale( mResized, mResized.getWidth(), mResized.getHeight() );
		mImageBuf = createRawMonochromeData(mGrayscaleData, mResized.getWidth(), mResized.getHeight());

		mCommandData.write( mImageBuf );
		// A single zero byte ends the image data.
		mCommandData.write( 0x00 );
	}

	/**
	 * Alpha is not read, so a fully transparent pixel whose colour bits are zero counts as dark
	 * and becomes 1.
	 */
	private byte[] convertArgbToGrayscale(Bitmap srcBmp, int width, int height) {

		byte[] mDataArray = new byte[width * height];
		// Rounds the width up to a multiple of 8, so a width that the header takes gets no padding.
		// For example, 100 becomes 104, so 4 padding pixels per row are marked 1.
		int mDataWidth = ((width + 7) / 8) * 8;    //for 8bit boundary

		int mPixel = 0;
		int mGray = 0;
		int x = 0;
		int offset = 0;

        try {
            for (int y = 0; y < height; y++) {
                for (x = 0; x < width; x++, offset++) {
                    mPixel = srcBmp.getPixel(x, y);

					final int mRed = Color.red(mPixel);
					final int mGreen = Color.green(mPixel);
					final int mBlue = Color.blue(mPixel);

					// Weighted luminance: pure red 255,0,0 gives 76, which is below 128, so it
					// becomes 1, while white stays near 255 and becomes 0.
					mGray = (int) (mRed * 0.299 + mGreen * 0.587
                            + mBlue * 0.114);

					if (mGray < 128) {
						mDataArray[offset] = 1;
					} else {
						mDataArray[offset] = 0;
					}
				}

                // This only runs when width is not a multiple of 8. If the padding writes go past
                // the array, the exception below returns the array as filled so far.
                if (mDataWidth > width) {
                    for (int p = width; p < mDataWidth; p++, offset++) {
                        mDataArray[offset] = 1;
                    }
                }
            }
        } catch (Exception e) {
            return mDataArray;
        }
		return mDataArray;
	}

	private byte[] createRawMonochromeData(byte[] mDataArray, int width, int height) {

		// Sized at one byte per eight pixels, rounded down: 384 by 200 gives 9600 bytes.
		byte[] mRawBitmapData = new byte[(width * height) / 8];

		byte mSendData = 0;
		int k = 0;
		int i = 0;

		// pack 8 pixels into one byte, first pixel in the highest bit
		for(i=0; i< mDataArray.length; i += 8){
			mSendData = mDataArray[i];

			for(k=0; k< 7; k++){
				// Each step shifts left and ORs in the next value, which is 0 or 1: the run
				// 1,0,1,1,0,0,0,1 gives 10110001, or 0xB1.
				mSendData = (byte)((mSendData << 1) | mDataArray[i+k+1]);
			}
			mRawBitmapData[i/8] = mSendData;
		}
		return mRawBitmapData;
	}
}
