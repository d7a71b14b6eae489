/*
 * Shows a form of text print settings (font, alignment, language, width and height scale, bold,
 * underline, line spacing, X position, feed) and, when Print is pressed, sends the typed text with
 * those settings to the printer. onCreate fills the spinners and text fields with their choices
 * and defaults. The getBuilder methods read one widget each at the moment they are called, so the
 * layout's widgets, not fields, hold the shared state. The click listener calls every getter, adds
 * the results to a Sam4sBuilder, sends it through cl_Menu.mPrinter and then clears the builder's
 * command buffer.
 */
package com.example.sam4s;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvavia.printer.Sam4sBuilder;

public class cl_Text extends Activity{
    private Button btnPrint;

    boolean exitActivity = false;

    /**
     * Both maxima set how many size entries the spinners hold, "1" through "8"; getBuilderSizeW
     * and getBuilderSizeH turn a position back into a scale by adding one, so a new maximum needs
     * no change there.
     */
    static final int SIZEWIDTH_MAX = 8;
    static final int SIZEHEIGHT_MAX = 8;
    
    static final int SEND_TIMEOUT = 10 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById, here and in the getters, because all widgets are
        // looked up in this layout.
        setContentView(R.layout.text);
        
        btnPrint = (Button) findViewById(R.id.button_print);
        btnPrint.setOnClickListener(new btnPrintOnClick());
        
        Spinner spnFont = (Spinner) findViewById(R.id.spinner_font);
        // Items are added in the order the getter switch cases expect: position 0 is font A and 1
        // is font B; alignment and language follow the same rule, so reordering these adds must be
        // matched in the getters.
        ArrayAdapter<String> adapterFont = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapterFont.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterFont.add(getString(R.string.font_a));
        adapterFont.add(getString(R.string.font_b));
        spnFont.setAdapter(adapterFont);
        
        Spinner spnAlign = (Spinner) findViewById(R.id.spinner_align);
        ArrayAdapter<String> adapterAlign = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapterAlign.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterAlign.add(getString(R.string.align_left));
        adapterAlign.add(getString(R.string.align_center));
        adapterAlign.add(getString(R.string.align_right));
        spnAlign.setAdapter(adapterAlign);

        Spinner spnLang = (Spinner) findViewById(R.id.spinner_language);
        ArrayAdapter<String> adapterLang = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapterLang.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterLang.add(getString(R.string.language_eng));
        adapterLang.add(getString(R.string.language_kor));
        spnLang.setAdapter(adapterLang);
        
        Spinner spnSizeW = (Spinner) findViewById(R.id.spinner_size_width);
        ArrayAdapter<String> adapterSizeW = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapterSizeW.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int i = 1; i <= SIZEWIDTH_MAX; i++) {
            adapterSizeW.add(String.format("%d", i));
        }
        spnSizeW.setAdapter(adapterSizeW);
        
        Spinner spnSizeH = (Spinner) findViewById(R.id.spinner_size_height);
        ArrayAdapter<String> adapterSizeH = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapterSizeH.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int i = 1; i <= SIZEHEIGHT_MAX; i++) {
            adapterSizeH.add(String.format("%d", i));
        }
        spnSizeH.setAdapter(adapterSizeH);
        
        TextView et = (TextView) findViewById(R.id.editText_text);
        // Every asterisk in the resource text becomes a space, so a resource value of "a*b" shows
        // as "a b".
        String strTestText = getString(R.string.text_edit_text).replaceAll("\\*"," ");
        et.setText(strTestText);
        
        TextView etLinespace = (TextView) findViewById(R.id.editText_linespace);
        // Starting values: line spacing 30, X position 0 and feed 30, the same numbers the parse
        // getters read back unless the user edits them.
        etLinespace.setText("30");
        
        TextView etXPos = (TextView) findViewById(R.id.editText_xposition);
        etXPos.setText("0");
        
        TextView etFeedunit = (TextView) findViewById(R.id.editText_feedunit);
        etFeedunit.setText("30");
        
        // Keeps the soft keyboard hidden when the screen opens even though it starts with editable
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private int getBuilderFont(){
    	Spinner spnFont = (Spinner) findViewById(R.id.spinner_font);
    	int font = Sam4sBuilder.FONT_A;
    	// Any position other than 0 or 1, such as -1 when nothing is selected, leaves the FONT_A
    	// default.
    	switch(spnFont.getSelectedItemPosition()){
    	case 0:
    		font = Sam4sBuilder.FONT_A;
    		break;
    	case 1:
    		font = Sam4sBuilder.FONT_B;
    		break;
    	}
    	return font;
    }
    
    private int getBuilderAlign(){
    	Spinner spnAlign = (Spinner) findViewById(R.id.spinner_align);
    	int align = Sam4sBuilder.ALIGN_LEFT;
    	switch(spnAlign.getSelectedItemPosition()){
    	case 0:
    		align = Sam4sBuilder.ALIGN_LEFT;
    		break;
    	case 1:
    		align = Sam4sBuilder.ALIGN_CENTER;
    		break;
    	case 2:
    		align = Sam4sBuilder.ALIGN_RIGHT;
    		break;
    	}
    	return align;
    }

    private int getBuilderLineSpace(){
    	TextView et = (TextView) findViewById(R.id.editText_linespace);
    	int value = 0;
    	
    	// Empty or non-numeric text, such as "" or "abc", makes parseInt throw and the method
    	// returns 0; negative numbers such as "-5" pass through unchanged.
    	try { value = Integer.parseInt(et.getText().toString()); } 
    	catch(Exception e) { }
    	
        return value;
    }

    private int getBuilderXPosition(){
    	TextView et = (TextView) findViewById(R.id.editText_xposition);
    	int value = 0;
    	
    	try { value = Integer.parseInt(et.getText().toString()); } 
    	catch(Exception e) { }
    	
        return value;
    }
    
    private int getBuilderLanguage(){
    	Spinner spnLang = (Spinner) findViewById(R.id.spinner_language);
    	int language = Sam4sBuilder.LANG_EN;
    	switch(spnLang.getSelectedItemPosition()){
    	case 0:
    		language = Sam4sBuilder.LANG_EN;
    		break;
    	case 1:
    		language = Sam4sBuilder.LANG_KO;
    		break;
    	}
    	return language;
    }

    private int getBuilderSizeW(){
    	Spinner spnSizeW = (Spinner) findViewById(R.id.spinner_size_width);
    	// Position 0 holds "1", so position 2 ("3") returns a width scale of 3.
    	return spnSizeW.getSelectedItemPosition() + 1;
    }

    private int getBuilderSizeH(){
    	Spinner spnSizeH = (Spinner) findViewById(R.id.spinner_size_height);
    	return spnSizeH.getSelectedItemPosition() + 1;
    }

    private boolean getBuilderStyleBold(){
    	ToggleButton tbBold = (ToggleButton) findViewById(R.id.toggleButton_style_bold);
    	return tbBold.isChecked();
    }

    private boolean getBuilderStyleUnderline(){
    	ToggleButton tbUnderline = (ToggleButton) findViewById(R.id.toggleButton_style_underline);
    	return tbUnderline.isChecked();
    }
    
    private String getBuilderText(){
    	TextView et = (TextView) findViewById(R.id.editText_text);
    	return et.getText().toString();
    }
    
    private int getBuilderFeedUnit(){
    	TextView et = (TextView) findViewById(R.id.editText_feedunit);
    	int value = 0;
    	
    	try { value = Integer.parseInt(et.getText().toString()); } 
    	catch(Exception e) { }
    	
        return value;
    }

    /**
     * Reads all settings only at click time, so edits made after onCreate are what gets printed.
     */
    class btnPrintOnClick implements View.OnClickListener {
        public void onClick(View v) {
        	Sam4sBuilder mBuilder = null;

        	try {
        		// No text
				TextView et = (TextView) findViewById(R.id.editText_text);
				String strToSend = et.getText().toString();
	        	// An empty field stops the click before a builder exists, so the finally block has
	        	// nothing to clear.
	        	if (strToSend.isEmpty()) {
	                cl_Main.showMsg("No Text", getBaseContext());
					return;
	        	}
	        	
	        	try {
        		
			        // The builder starts with LANG_KO and the chosen language is then set by
			        // addTextLang; the add calls run font, alignment, position, spacing, language,
			        // size and style first, so they come before the text and the final feed, and
			        // the style call always passes false first and COLOR_1.
			        mBuilder = new Sam4sBuilder("ELLIX", Sam4sBuilder.LANG_KO);
			        
			        // 폰트 지정 (기본값: FONT_A)
			        mBuilder.addTextFont(getBuilderFont());
										
					// 정렬 지정 (기본값: SAMSCRIPT_ALIGN_LEFT)
					mBuilder.addTextAlign(getBuilderAlign());
			        
					// X 위치 지정 (기본값: 0)
					mBuilder.addTextPosition(getBuilderXPosition());
					
			        	// 라인 열 간격 지정 (기본값: 0)
					mBuilder.addTextLineSpace(getBuilderLineSpace());
			        
					// 언어 설정 (기본값: SAMSCRIPT_LANGUAGE_ENG)
					mBuilder.addTextLang(getBuilderLanguage());
			        
					// 폰트 크기 지정 (기본값: 1배)
					mBuilder.addTextSize(getBuilderSizeW(), getBuilderSizeH());
			        
					// 폰트 스타일 및 글자 회전 지정 (기본값: 0)
					mBuilder.addTextStyle(false, getBuilderStyleUnderline(), getBuilderStyleBold(), Sam4sBuilder.COLOR_1);
			        
					// 데이터 지정
					mBuilder.addText(getBuilderText());
					
					// 인자칸지급
					mBuilder.addFeedUnit(getBuilderFeedUnit());

					// A send failure is caught here so its message is shown apart from errors
					// thrown while the builder is being filled.
					try {
						// 프린터전송
						cl_Menu.mPrinter.sendData(mBuilder);
					} catch (Exception e) {
		                // getMessage can be null when the exception carries no message.
		                cl_Main.showMsg(e.getMessage(), getBaseContext());
					}
	        	} catch (Exception ex) {
	     		 cl_Main.showMsg(ex.getMessage(), getBaseContext());
	        	}
	        	
			} catch (Exception e) {
				// Reached only by exceptions outside the two inner handlers, such as one thrown by
				// showMsg itself; they are printed, not shown.
				e.printStackTrace();
        	} finally {
	        	// Runs after a send, a failure or an early return; the null check covers the
	        	// empty-text return and a failed constructor.
	        	if (null != mBuilder) {
	        		try { 
	        			// Errors while clearing are ignored so they cannot replace an exception
	        			// already being handled.
	        			mBuilder.clearCommandBuffer(); 
	        		} catch (Exception e) { 
	        			
	        		}
	        	}
        	}
        }
    }
}
