/*
 * Printing and PDF helpers built on the Android print framework. An image goes to PrintHelper
 * scaled to fit. An existing PDF is streamed unchanged into a PrintDocumentAdapter, with the page
 * size chosen from two int flags. writePdfFromImages builds a PDF on one background thread,
 * drawing one page per readable image, and reports progress to native code through
 * LLSystemHelp.cppLLnotify strings.
 */
package org.cocos2dx.llutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintAttributes.MediaSize;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import androidx.print.PrintHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.tools.LLSystemHelp;

public class LLPrint {
	private final static String TAG = "cocos2dj::LLPrint";
	private final static boolean debugClass = false;

	/**
	 * False when the file is missing or decoding or printing throws; otherwise reports whether the
	 * device supports printing at all.
	 */
	static public boolean printImageFile(final LLAppActivity activity,
			final String strImagePathFilename, final String strPrintVisibleName) {
		try {
			File fileToPrint = new File(strImagePathFilename);
			if (fileToPrint.exists() == false) {
				return (false);
			}

			PrintHelper photoPrinter = new PrintHelper(activity);
			photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
			// photoPrinter.printBitmap in the SCALE_MODE_FIT scales down bitmap to fit
			Bitmap bitmap = BitmapFactory.decodeFile(strImagePathFilename);
			photoPrinter.printBitmap(strPrintVisibleName, bitmap);

		} catch (Exception e) {
			return (false);
		}
		return (PrintHelper.systemSupportsPrint());
	}

	/**
	 * Returns true as soon as the print job is queued; file errors surface later through onWrite's
	 * failure callback.
	 */
	static public boolean printPdfFile(final LLAppActivity activity,
			final String strDocumentPDF, final String strPrintVisibleName,
			final int a4Letter, final int portrait0Landscape) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			return (false);
		PrintManager printManager = (PrintManager) activity
				.getSystemService(Context.PRINT_SERVICE);
		PrintDocumentAdapter printAdapter = new PrintDocumentAdapter() {

			// Copies the PDF's bytes as they are and reports every page written, whatever range
			// was requested.
			public void onWrite(final PageRange[] pages,
					final ParcelFileDescriptor destination,
					final CancellationSignal cancellationSignal,
					final WriteResultCallback callback) {
				InputStream input = null;
				OutputStream output = null;
				try {
					File file = new File(strDocumentPDF);
					input = new FileInputStream(file);
					output = new FileOutputStream(destination.getFileDescriptor());
					byte[] buf = new byte[1024];
					int bytesRead;
					while ((bytesRead = input.read(buf)) > 0) {
						output.write(buf, 0, bytesRead);
					}
					callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
				} catch (FileNotFoundException ee) {
					callback.onWriteFailed(ee.getMessage());
				} catch (Exception e) {
					callback.onWriteFailed(e.getMessage());
				} finally {
					try {
						if (input != null)
							input.close();
						if (output != null)
							output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			public void onLayout(final PrintAttributes oldAttributes,
					final PrintAttributes newAttributes,
					final CancellationSignal cancellationSignal,
					final LayoutResultCallback callback, final Bundle metadata) {

				if (cancellationSignal.isCanceled()) {
					callback.onLayoutCancelled();
					return;
				}

				// The document is named after its path; true tells the framework that the layout
				// changed.
				callback.onLayoutFinished(
						new PrintDocumentInfo.Builder(strDocumentPDF)
								.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);

			}


		};

		// A4 landscape is the default. a4Letter 1 with portrait0Landscape 0 gives A4 portrait,
		// a4Letter 0 picks Letter in either orientation, and any other combination stays A4
		// landscape.
		MediaSize scaleMedia = MediaSize.ISO_A4.asLandscape();
		if ((a4Letter == 1) && (portrait0Landscape == 0))
			scaleMedia = MediaSize.ISO_A4.asPortrait();
		else if (a4Letter == 0) {
			if (portrait0Landscape == 0)
				scaleMedia = MediaSize.NA_LETTER.asPortrait();
			else
				scaleMedia = MediaSize.NA_LETTER.asLandscape();
		}

		printManager.print(strPrintVisibleName, printAdapter,
				new PrintAttributes.Builder()
						.setColorMode(PrintAttributes.COLOR_MODE_COLOR)
						.setMediaSize(scaleMedia)
						.setMinMargins(PrintAttributes.Margins.NO_MARGINS).build());

		return (true);
	}

	public static void writePdfFromImages(final LLAppActivity activity,
			final String imagesPathList, final String outputFileDir,
			final String filename, final int pageWidth, final int pageHeight,
			final int dpi, final int widthImages) {

		// The task runs on a new single thread; shutdown afterwards lets it finish and then lets
		// the thread end.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(() -> {
			try {
				// Background work here
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					return;
				}
				// Notification order: START_PDF, then one PAGE:n per drawn image, then WRITE_PDF,
				// and finally WRITTEN or ERROR. On a pre-KitKat device none are sent.
				LLSystemHelp.cppLLnotify("PDF_IMAGE_START_PDF");

				PdfDocument document = new PdfDocument();

				PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
						pageWidth, pageHeight, dpi).create();

				// Paths are split on the literal "<||>"; blank, "/" and missing paths are skipped
				// without a page.
				String[] arrayImages = imagesPathList.split("<\\|\\|>");
				for (int iCount = 0; iCount < arrayImages.length; iCount++) {
					if (arrayImages[iCount].equals("") == true)
						continue;
					if (arrayImages[iCount].equals("/") == true)
						continue;
					if (new File(arrayImages[iCount]).exists() == false)
						continue;
					// n is the 1-based position in the list, so skipped entries leave gaps in the
					// numbering.
					LLSystemHelp.cppLLnotify("PDF_IMAGE_PAGE:" + (iCount + 1));
					PdfDocument.Page myPage = document.startPage(pageInfo);
					Canvas canvas = myPage.getCanvas();
					Bitmap bitmap;
					// Running out of memory on decode finishes the open page, closes the document
					// and reports ERROR without writing a file.
					try {
						bitmap = BitmapFactory.decodeFile(arrayImages[iCount]);
					} catch (OutOfMemoryError e) {
						document.finishPage(myPage);
						document.close();
						LLSystemHelp.cppLLnotify("PDF_IMAGE_ERROR");
						return;
					}

					// With widthImages 1190 and pageWidth 595, the ratio is 2.0 and newDpi 288.
					// drawBitmap scales from bitmap to canvas density, so a 1190-pixel-wide image
					// is drawn 1190 × 72 / 288 ≈ 297 units wide.
					float ratio = (float) widthImages / pageWidth;
					int newDpi = (int) (144 * ratio); // for the future, you can do different **dpi by checking the width of each file

					// the bitmap is the next image imported in the right density
					bitmap.setDensity(newDpi);

					canvas.setDensity(72);
					canvas.drawBitmap(bitmap, 0, 0, null);
					document.finishPage(myPage);
				}
				// write the document content
				LLSystemHelp.cppLLnotify("PDF_IMAGE_WRITE_PDF");

				try {
					File newFile = new File(outputFileDir, filename);

					// A write failure closes the document and reports ERROR; any other exception
					// reaches the outer catch, which reports ERROR too.
					try (FileOutputStream output = new FileOutputStream(newFile)) {
						document.writeTo(output);
					}
				} catch (IOException e) {
					document.close();
					LLSystemHelp.cppLLnotify("PDF_IMAGE_ERROR");
					return;
				}

				// close the document
				document.close();
				LLSystemHelp.cppLLnotify("PDF_IMAGE_WRITTEN");
			} catch (Exception e) {
				LLSystemHelp.cppLLnotify("PDF_IMAGE_ERROR");
			}
		});
		executor.shutdown();


	}

}
