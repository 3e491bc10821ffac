/*
 * A single lazily created instance of UI and parsing utilities. It classifies values as numbers,
 * variables or dates, shows coloured toasts and dialogs, reads theme attributes, renders SVG
 * resources into image views, and shrinks images to JPEG streams. Each resource-id overload
 * resolves its string and calls the string version. The three toast kinds differ only in the
 * background colour they pass to one private builder. Both image resizers end in JPEG at quality
 * 80; the stream version reads the bounds, rewinds, then decodes with a sample size from
 * calculateInSampleSize.
 */
package com.ixrebex.capsaandroid.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.github.johnpersano.supertoasts.SuperToast;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsa.utils.ISO8601DateParser;
import com.ixrebex.capsaandroid.components.CapsaModelLoader;
import com.ixrebex.capsaandroid.lite.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormatSymbols;
import java.util.concurrent.ExecutionException;

public class Helper {

	static Helper instance;

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static Helper getInstance() {

		if (instance == null) {
			instance = new Helper();
		}

		return instance;

	}

	protected Helper() {
	
	}

	/**
	 * Accepts an optional leading '-', then digits with at most one '.', and needs at least one
	 * digit. For example, "-3.5" and "5." are true. ".5" is false at the first character, and
	 * "1.2.3" is false at the second dot.
	 */
	public boolean isNumber(String value) {
		boolean decimalSeparator = false;

		if(value == null || value.length() < 1)
			return false;

		// Only look for a minus sign if the first character is a minus sign.
		// Fixed symbols are used regardless of the locale's values.
		DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
		dfs.getMinusSign();
		char minusSign = '-';
		if(!Character.isDigit(value.charAt(0)) && value.charAt(0) != minusSign)
			return false;

		dfs.getDecimalSeparator();
		char decimalSeparatorValue = '.';

		// Starts after the first character, which was checked above. A second separator, or any
		// other non-digit, returns false.
		for(char c : value.substring(1).toCharArray())
		{
			if(!Character.isDigit(c))
			{
				if(c == decimalSeparatorValue && !decimalSeparator)
				{
					decimalSeparator = true;
					continue;
				}
				return false;
			}
		}
		// Every character besides a leading minus sign and one separator is a digit, so there
		// must be at least one more: "-" and "-." are not numbers.
		return value.length() > (value.charAt(0) == minusSign ? 1 : 0) + (decimalSeparator ? 1 : 0);
	}

	/**
	 * matches() anchors the whole string. The value must start with $ or &, followed by at least
	 * two characters that are not whitespace, ':' or ','. The first of these may be ! or $ only if
	 * the next character is not '{'. For example, "$abc" and "&$x1" match, while "$a" (too short)
	 * and "$!{x" do not.
	 */
	public boolean isVariable(String value) {

		String var_regex = "(?:[\\!\\$][^\\s\\:,\\{]|[^\\s\\:,\\!\\$])[^\\s\\:,]+";

		return value.matches("^[\\$\\&]" + var_regex + "$");

	}

	public boolean isDate(String value) {

		return ISO8601DateParser.isDate(value);
	}

	public void showConfirmToast(Context context, int resMessage) {
		showConfirmToast(context, context.getResources().getString(resMessage));
	}

	public void showErrorToast(Context context, int resMessage) {
		showErrorToast(context, context.getResources().getString(resMessage));
	}

	public void showInfoToast(Context context, int resMessage) {
		showInfoToast(context, context.getResources().getString(resMessage));
	}

	public void showConfirmToast(Context context, String message) {
		showToast(context, message, SuperToast.Background.GREEN);
	}

	public void showErrorToast(Context context, String message) {
		showToast(context, message, SuperToast.Background.RED);
	}

	public void showInfoToast(Context context, String message) {
		showToast(context, message, SuperToast.Background.ORANGE);
	}

	/**
	 * Every toast lasts 2000 ms and flies in.
	 */
	private void showToast(Context context, String message, int toastColor) {

		SuperToast superToast = new SuperToast(context);
		superToast.setDuration(2000);
		superToast.setText(message);
		superToast.setBackground(toastColor);
		superToast.setAnimations(SuperToast.Animations.FLYIN);
		superToast.show();

	}

    public Dialog createProgressDialog(Context context, int messageResId) {
        return createProgressDialog(context, context.getResources().getString(messageResId));
    }

	/**
	 * Builds a title-less dialog from capsa_progress_dialog and fills its progressmessage text.
	 * The dialog is returned without being shown.
	 */
	public Dialog createProgressDialog(Context context, String message) {

		Dialog progressDialog = new Dialog(context);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.capsa_progress_dialog);

		TextView textMessage = (TextView) progressDialog.findViewById(R.id.progressmessage);
		textMessage.setText(message);

		return progressDialog;
	}

	/**
	 * Resolves each attribute from the current theme in the order given. An attribute that does
	 * not resolve gives -1. The TypedArray is recycled once read, so it is not kept.
	 */
	public int[] getResIdFromAttr(Context context, int[] attrList) {

		TypedArray a = context.getTheme().obtainStyledAttributes(attrList);

		int[] result = new int[attrList.length];

		for (int v = 0; v < attrList.length; ++v) {
			result[v] = a.getResourceId(v, -1);
		}

		a.recycle();

		return result;

	}

    /**
     * Follows references to the final resource. resourceId stays 0 when the attribute is not
     * found.
     */
    public int getResIdFromAttr(Context context, int attrToLookUp) {

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(attrToLookUp, outValue, true);
        return outValue.resourceId;

    }

    /**
     * Same lookup as the int[] version of getResIdFromAttr, but reads colours. Unresolved entries
     * give 0.
     */
    public int[] getColorFromAttr(Context context, int[] attrList) {

		TypedArray a = context.getTheme().obtainStyledAttributes(attrList);

		int[] result = new int[attrList.length];

		for (int v = 0; v < attrList.length; ++v) {
			result[v] = a.getColor(v, 0);
		}

		a.recycle();

		return result;

	}

	/**
	 * Appends a full-width view 1 pixel tall, filled with the theme's dividerColor.
	 */
	public void addHorizontalRule(Context context, ViewGroup viewParent) {

		int[] dividerColor = getColorFromAttr(context, new int[]{R.attr.dividerColor});

		View ruler = new View(context);
		ruler.setBackgroundColor(dividerColor[0]);
		viewParent.addView(ruler, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

	}

	/**
	 * Loads the path through Glide with CapsaModelLoader, fitted to a finalSize by finalSize
	 * square. It waits on get() until the bitmap is ready. Returns null for a null path, or when
	 * the wait is interrupted or the load fails.
	 */
	public InputStream getResizedBitmapInputStream(Context context, CapsaPath aFullPath, int finalSize) {

		InputStream in = null;

		if (aFullPath != null) {
			try {

				Bitmap b = null;

				b = Glide.with(context).using(new CapsaModelLoader()).load(aFullPath).asBitmap().into(finalSize, finalSize).get();

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				byte[] bitmapdata = bos.toByteArray();
				in = new ByteArrayInputStream(bitmapdata);

			} catch (InterruptedException e) {

				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}

		return in;

	}

	/**
	 * The first decode reads only the bounds, then the wrapped stream is rewound for the real
	 * decode. An IOException during the rewind gives null.
	 */
	public InputStream getResizedBitmapInputStream(InputStream in, int finalSize) {

		if (in != null) {

			MarkableInputStream markableIn = new MarkableInputStream(in);
			// savePosition is given 64 * 1024, and its result is the position reset rewinds to
			// below.
			long resetPos = markableIn.savePosition(64 * 1024);

			in = markableIn;

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(in, null, o);

			try {
				markableIn.reset(resetPos);

				// Only images at least finalSize wide are re-encoded. Narrower ones come back as
				// the rewound original stream.
				if (o.outWidth >= finalSize) {

					o.inSampleSize = calculateInSampleSize(o.outWidth, o.outHeight, finalSize, finalSize);
					o.inJustDecodeBounds = false;
					o.inDither = false;
					o.inPurgeable = true;
					o.inInputShareable = true;
					o.inTempStorage = new byte[64 * 1024];

					Bitmap b = BitmapFactory.decodeStream(in, null, o);

					Matrix m = null;

					// Sampling shrinks only by whole factors, so a width still above finalSize is
					// scaled exactly. For example, width 1500 with finalSize 1000 gives a ratio of
					// about 0.667. The height is scaled by the same ratio, so the aspect ratio is
					// kept.
					if (b.getWidth() > finalSize) {
						m = new Matrix();
						int currentWidth = b.getWidth();
						float ratio = (float) finalSize / currentWidth;
						m.setScale(ratio, ratio);
					}

					if (m != null) {
						b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
					}

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					byte[] bitmapdata = bos.toByteArray();

					in = new ByteArrayInputStream(bitmapdata);

				}
			} catch (IOException e) {
				in = null;
			}

		}

		return in;

	}

	/**
	 * The view uses a software layer because drawing a Picture is not supported under hardware
	 * acceleration on older Android versions. A parse error leaves the view unchanged, but the
	 * pixel size is still returned.
	 */
	public int setSvgToImageView(Context context, ImageView anImageView, int aSvgResID, int sizeDimenResId, boolean setAlpha) {

		// sizeDimenResId is a dimension resource id. The method returns the pixel size it resolves to.
		int pixelSize = context.getResources().getDimensionPixelSize(sizeDimenResId);

		anImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		try {
			SVG svg = SVG.getFromResource(context, aSvgResID);
			fixInkscapeSVG(svg);
			Picture picture = svg.renderToPicture(pixelSize, pixelSize);
			Drawable drawable = new PictureDrawable(picture);
			anImageView.setImageDrawable(drawable);

			if (setAlpha) {

				// Dims the icon to 54% opacity.
				anImageView.setAlpha(0.54f);
			}

		} catch (SVGParseException e) {
		
		}

		return pixelSize;
	}

	/**
	 * Same rendering as the version above, but with an explicit width and height, no alpha and no
	 * return value.
	 */
	public void setSvgToImageView(Context context, ImageView anImageView, int aSvgResID, int width, int height) {

		anImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		try {
			SVG svg = SVG.getFromResource(context, aSvgResID);
			fixInkscapeSVG(svg);
			Picture picture = svg.renderToPicture(width, height);
			Drawable drawable = new PictureDrawable(picture);
			anImageView.setImageDrawable(drawable);
		} catch (SVGParseException e) {

		}

	}

	/**
	 * Sets the view box to the document's own size, then sets width and height to 100%, so
	 * renderToPicture scales the whole drawing to the requested size. A failure to set the
	 * percentages is printed and ignored.
	 */
	private void fixInkscapeSVG(SVG svg) {

		svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());

		try {
			svg.setDocumentWidth("100%");
			svg.setDocumentHeight("100%");
		} catch (SVGParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns 1 when a requested size is not positive or the image already fits. Otherwise it
	 * starts from the rounded ratio of the shorter side to the request, then raises the factor
	 * until the sampled pixel count is at most twice the requested area. Example: 4000x3000 to
	 * 1000x1000 gives 3, since 12e6/9 is within 2e6. A panorama of 8000x1000 to 500x500 starts at
	 * 2 and rises to 4, where 8e6/16 = 500000.
	 */
	private int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {

		int inSampleSize = 1;

		if (reqWidth > 0 && reqHeight > 0) {

			if (height > reqHeight || width > reqWidth) {

				// Use the ratio of the smaller dimension to the requested size as inSampleSize value.

				int heightRatio;
				int widthRatio;

				if (width > height) {
					heightRatio = Math.round((float) height / (float) reqHeight);
					inSampleSize = heightRatio;
				} else {
					widthRatio = Math.round((float) width / (float) reqWidth);
					inSampleSize = widthRatio;
				}

				// This offers some additional logic in case the image has a strange
				// aspect ratio. For example, a panorama may have a much larger
				// width than height. In these cases the total pixels might still
				// end up being too large to fit into memory. So we should be more
				// aggressive with sample down the image (=larger inSampleSize).

				final float totalPixels = width * height;

				// Anything more than 2x the requested pixels we'll sample down further
				final float totalReqPixelsCap = reqWidth * reqHeight * 2;

				while ((totalPixels / (inSampleSize * inSampleSize)) > totalReqPixelsCap) {
					inSampleSize++;
				}
			}

		}

		return inSampleSize;

	}

    /**
     * Shows a two-button alert at once, with text taken from resource ids. It cannot be dismissed
     * by back or an outside tap, so one of the buttons has to be chosen.
     */
    public final void confirmDialog(Context context, int titleId, int messageId, int positiveButton, int negativeButton, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(titleId);
        dialog.setMessage(messageId);
        dialog.setCancelable(false);
        dialog.setPositiveButton(positiveButton, positiveClick);
        dialog.setNegativeButton(negativeButton, negativeClick);
        dialog.show();
    }

}
