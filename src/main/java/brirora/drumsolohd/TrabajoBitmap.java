package brirora.drumsolohd;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class TrabajoBitmap {

	public TrabajoBitmap() {

	}

	/**
	 * Reads only the image header, so no pixel memory is allocated. Returns {width, height}.
	 */
	public static int[] calculaResolucion (Resources res, int resID) {
		int[] resolucion = new int[2];
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resID, options);
		resolucion[0]= options.outWidth;
		resolucion[1]= options.outHeight;
		return resolucion;
	}

	public static int calculateInSampleSize (
			BitmapFactory.Options options, int requiredWidth, int requiredHeight
	) {
//		Programacion defensiva y un arreglo de bugfixing para el error 
//		el error "..Exception: divide by zero"
		try {
			// RAW image height and width
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			// For example, a 1500x2000 image with 400x500 required has halves of 750x1000. The
			// loop stops at 2, so the decode gives 750x1000, still at least the requested size.
			if (height > requiredHeight || width > requiredWidth) {

				final int halfHeight = height / 2;
				final int halfWidth = width / 2;

				// Calculate the largest inSampleSize value that is a power of 2 and keeps both
				// height and width larger than the requested height and width.
				while ((halfHeight / inSampleSize) >= requiredHeight
						&& (halfWidth / inSampleSize) >= requiredWidth) {
					inSampleSize *= 2;
				}
			}

			return inSampleSize;
		} catch (ArithmeticException e) {
			// With zero or negative required sizes, the loop keeps doubling until inSampleSize
			// overflows to 0. The next division then throws, and 1 means no subsampling.
			return 1;
		}
	}

	public static Bitmap decodeSampledBitmapFromFile(
			String pathName, int requiredWidth, int requiredHeight
	) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, requiredWidth, requiredHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
		// The factor is requiredWidth over the decoded height. A request of 300 on a
		// 600-pixel-high bitmap gives 0.5, which halves both sides.
		float proporcion = ((requiredWidth * 1.0f )/(bitmap.getHeight())*1.0f);
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
				(int)(proporcion*bitmap.getWidth()), (int)(proporcion*bitmap.getHeight()), false);
		return scaled;
	}

	public static Bitmap decodeSampledBitmapFromResource(
			Resources res, int cdr, int requiredWidth, int requiredHeight
	) {
//		Declara las opciones de decodificación del bitmap.
		final BitmapFactory.Options opciones = new BitmapFactory.Options();

//		Devolverá null (una imagen vacía) pero permitirá consultar sus campos
//		outHeight y outWidth que es lo queremos.
		opciones.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, cdr, opciones);

//		Calcula el inSampleSize y lo coloca como miembro de las opciones
		opciones.inSampleSize = calculateInSampleSize(opciones, requiredWidth, requiredHeight);

//		Setea inJustDecodeBounds = false y decodifica el stream en un bitmap
		opciones.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeResource(res, cdr, opciones);

		float proporcion = ((requiredWidth * 1.0f )/(bitmap.getHeight())*1.0f);
//		tiene que ser menor que 1.0. Si no evitamos pedir escala mayor porque
//		empeora la imagen
		if (proporcion < 1.0f) {
			// If scaling throws, the sampled bitmap is returned unscaled.
			try {
				bitmap = Bitmap.createScaledBitmap(bitmap,
						(int) (proporcion * bitmap.getWidth()), (int) (proporcion * bitmap.getHeight()),
						true);
			} catch (Exception e) {
			}
		}
		return bitmap;
	}
}
