/*
 * Prints whatever bitmap the preview ImageView holds. The Select button opens the system content
 * picker for images. A returned picture is decoded and replaces the preview, so the next Print
 * sends it instead of the layout's picture. Printing takes the preview's bitmap and sends one
 * addImage call through cl_PrintScreen.print. The screen closes at once if cl_Menu has no printer.
 */
package com.example.sam4s;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zenvavia.printer.Sam4sBuilder;

import java.io.InputStream;

/**
 * Prints the picture shown in the preview, the app's own drawable until the user selects another,
 * on the printer opened through cl_Menu.
 */
public class cl_Image extends cl_PrintScreen {

	/**
	 * Matched in onActivityResult so that only the picker's reply can change the preview.
	 */
	static final int REQUEST_IMAGE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);
		if (cl_Menu.mPrinter == null) {
			finish();
			return;
		}

		Button button = (Button) findViewById(R.id.button_select);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_IMAGE);
			}
		});

		button = (Button) findViewById(R.id.button_print);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				printImage();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a reply without data leaves the current preview in place.
		if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			// Any failure to open or decode the chosen content is shown as a message, and the
			// preview stays as it was.
			InputStream in = getContentResolver().openInputStream(data.getData());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			((ImageView) findViewById(R.id.imageView)).setImageBitmap(bitmap);
		} catch (Exception e) {
			cl_Main.showMsg(e.getLocalizedMessage(), this);
		}
	}

	private void printImage() {
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		// The bitmap is taken from the preview at click time, so it is whichever picture was shown
		// last.
		final Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		print(new Command() {
			// A picture 100 dots wide is sent as 96; a picture 40 dots wide stays at 40, which is
			// 5 bytes per row.
			public void addTo(Sam4sBuilder builder) throws Exception {
				// The header counts whole bytes per row, so the width is rounded down to a
				// multiple of 8.
				builder.addImage(bitmap, bitmap.getWidth() / 8 * 8, bitmap.getHeight());
			}
		});
	}
}
