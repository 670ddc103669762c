/*
 * Downloads a file from a URL into the app's external Downloads directory and hands it to a viewer
 * app. showPDFUrl picks a file type from substrings of the URL and stores it in the static
 * extension field. downloadAndOpenPDF resolves a local file name by blocking on GetFileInfo, then
 * either opens an existing file at once or enqueues a DownloadManager request and opens the file
 * when the completion broadcast arrives. Files are shared through FileProvider content URIs with a
 * read grant. When no PDF viewer exists, the user can open the link in the Google Drive web viewer
 * instead.
 */
package com.cydeto.helix_band.utils;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class FileTools {
    private final static String TAG = "PDFTools";

    /**
     * The target URL is appended as-is, without encoding.
     */
    private static final String GOOGLE_DRIVE_PDF_READER_PREFIX = "http://drive.google.com/viewer?url=";
    private static final String HTML_MIME_TYPE = "text/html";
    private static final String PDF_MIME_TYPE = "application/pdf";

    /**
     * These two statics are written by showPDFUrl and read by downloadAndOpenPDF, its receiver and
     * GetFileInfo. A call made while a download is pending changes the type that the earlier
     * download opens with.
     */
    private static String extension = ".pdf"; //Initially
    private static String fileName = "download"; //Initially

    public static void showPDFUrl(final Context context, String pdfUrl, String nameFile) {
        FileTools.fileName = nameFile;
        Log.d(TAG, "FileName: " + nameFile );
        Log.d(TAG, "showPDFUrl: " + pdfUrl);

        if (pdfUrl.contains(".pdf")) {
            extension = ".pdf";
            if (isPDFSupported(context)) {
                downloadAndOpenPDF(context, pdfUrl);
            } else {
                askToOpenPDFThroughGoogleDrive(context, pdfUrl);
            }
        } else if (pdfUrl.contains(".xlsx") || pdfUrl.contains(".xls")) {
            extension = ".xlsx";
            downloadAndOpenPDF(context, pdfUrl);
        } else if (pdfUrl.contains(".doc") || pdfUrl.contains(".docx")) {
            extension = ".docx";
            downloadAndOpenPDF(context, pdfUrl);
        } else {
            if (pdfUrl.contains(".bin")) {
                extension = ".bin";
                downloadAndOpenPDF(context, pdfUrl);
            } else {
                extension = ".jpg";
                downloadAndOpenPDF(context, pdfUrl);
            }
        }

    }

    /**
     * Forces PDF handling and leaves fileName unchanged, so the fallback name uses the value set
     * last (initially "download").
     */
    public static void showPDFUrll(final Context context, String pdfUrl) {
        extension = ".pdf";
        if (isPDFSupported(context)) {
            downloadAndOpenPDF(context, pdfUrl);
        } else {
            askToOpenPDFThroughGoogleDrive(context, pdfUrl);
        }

    }

    public static void downloadAndOpenPDF(final Context context, String urlLink) {

        String filename = "" ;

        try {
            // get() blocks the calling thread until the connection in GetFileInfo returns.
            filename = new GetFileInfo().execute(urlLink).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // The path is built from the resolved name, so the download destination below and this
        // File refer to the same file.
        final File tempFile =  new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), filename);
        Log.e(TAG, "File Path:" + tempFile);

        // A file already saved under the same name is opened without downloading again, even if
        // the remote content has changed.
        if (tempFile.exists()) {
            // The viewer is chosen by the extension taken from the URL, not by the name the server
            // may have supplied.
            if (extension.contains(".pdf")) {
                openPDF(context, FileProvider.getUriForFile(context, "com.cydeto.helix_band.provider", tempFile));
            } else if (extension.contains(".xlsx") || extension.contains(".xls")) {
                openXLS(context, FileProvider.getUriForFile(context, "com.cydeto.helix_band.provider", tempFile));
            } else if (extension.contains(".doc") || extension.contains(".docx")) {
                openDoc(context, FileProvider.getUriForFile(context, "com.cydeto.helix_band.provider", tempFile));
            } else {
                if (extension.contains(".bin")) {
                    openBin(context, FileProvider.getUriForFile(context, "com.cydeto.helix_band.provider", tempFile));
                } else {
                    openImage(context, FileProvider.getUriForFile(context, "com.cydeto.helix_band.provider", tempFile));
                }
            }
        } else {
            final ProgressDialog progress = ProgressDialog.show(context, "Download", "In progress", true);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlLink));
            // Saves to the same directory and name as tempFile, so the receiver can open tempFile
            // after the download.
            request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, filename);

            final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    // The receiver hears every download-complete broadcast. The isShowing check
                    // lets only the first one that arrives while the dialog is up be handled, and
                    // the receiver then unregisters itself.
                    if (!progress.isShowing()) { return; }
                    context.unregisterReceiver(this);
                    progress.dismiss();

                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
                    // On any status other than success nothing is opened. The dialog has already
                    // been dismissed either way.
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            if (extension.contains(".pdf")) {
                                openPDF(context, FileProvider.getUriForFile(context, "com.cydeto.helix_band.provider", tempFile));
                            } else if (extension.contains(".xlsx") || extension.contains(".xls")) {
                                openXLS(context, FileProvider.getUriForFile(context, "com.cydeto.helix_band.provider", tempFile));
                            }  else if (extension.contains(".doc") || extension.contains(".docx")) {
                                openDoc(context, FileProvider.getUriForFile(context, "com.cydeto.helix_band.provider", tempFile));
                            } else {
                                if (extension.contains(".bin")) {
                                    openBin(context, FileProvider.getUriForFile(context, "com.cydeto.helix_band.provider", tempFile));
                                } else {
                                    openImage(context, FileProvider.getUriForFile(context, "com.cydeto.helix_band.provider", tempFile));
                                }
                            }
                        }
                    } else {
                        Log.e("PDF", "not Open");
                    }
                    c.close();
                }
            };
            // The receiver is registered before the request is enqueued, so a completion that
            // arrives quickly is not missed.
            context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            dm.enqueue(request);
        }
    }

    /**
     * YES opens the Drive viewer; NO just closes the dialog.
     */
    public static void askToOpenPDFThroughGoogleDrive(final Context context, final String pdfUrl) {
        new AlertDialog.Builder(context)
                .setTitle("Open Answer Sheet")
                .setMessage("Are you want to open answer sheet")

                .setNegativeButton("NO", null)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPDFThroughGoogleDrive(context, pdfUrl);
                    }
                })
                .show();
    }

    public static void openPDFThroughGoogleDrive(final Context context, final String pdfUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(GOOGLE_DRIVE_PDF_READER_PREFIX + pdfUrl), HTML_MIME_TYPE);
        context.startActivity(intent);
    }

    public static final void openPDF(Context context, Uri localUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(localUri, PDF_MIME_TYPE);
        // NEW_TASK allows a non-Activity context to start the viewer. addFlags keeps that flag
        // while adding the read grant.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /*Open Excel*/
    public static void openXLS(Context context, Uri url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags at the later step replaces this flag, so the intent carries only the read
        // grant.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setDataAndType(url, "application/vnd.ms-excel");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No Application available to view Excel Document", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches nothing: it only logs the URI and shows it in a toast.
     */
    public static void openBin(Context context, Uri uri) {
        Log.d(TAG, "openBin: " + uri);
        Toast.makeText(context, "view Document" + uri, Toast.LENGTH_SHORT).show();
    }

    public static void openDoc(Context context,Uri uri){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType( uri, "application/msword");
        // setFlags replaces the NEW_TASK flag added earlier, leaving only the read grant.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No Application available to view Document", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openImage(Context context,Uri uri){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType( uri, "image/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No Application available to view Image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the text after the last '/' or '\' and trims it. For example, "dir/report.pdf" gives
     * "report.pdf", while "a/.." or a trailing slash gives null, so the caller falls back to the
     * default name.
     */
    private static String lastPathSegment(String name) {
        String segment = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim();
        if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
            return null;
        }
        return segment;
    }

    /**
     * Probes with a dummy URI for test.pdf that need not exist. The result is true when at least
     * one activity can handle the PDF type.
     */
    public static boolean isPDFSupported(final Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "test.pdf");
        intent.setDataAndType(Uri.fromFile(file), PDF_MIME_TYPE);

        PackageManager packageManager = context.getPackageManager();
        List list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }


    /**
     * Runs the request off the main thread and returns a local file name. It is always used
     * through get(), so its pre- and post-execute hooks do nothing.
     */
    static class GetFileInfo extends AsyncTask<String, Integer , String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conexion = null;
            String fileName = null;
            try {
                URL url = new URL(params[0]);
                conexion = (HttpURLConnection)url.openConnection();
                conexion.connect();
                conexion.setInstanceFollowRedirects(false);

                // For the header attachment; filename="report.pdf", the text after "filename=" is
                // "report.pdf" in quotes; removing the quotes gives report.pdf, which is then
                // reduced to its last path segment.
                if(conexion.getHeaderField("Content-Disposition") != null && conexion.getHeaderField("Content-Disposition").contains("filename=")) {
                    fileName = lastPathSegment(conexion.getHeaderField("Content-Disposition").split("filename=")[1].replace("filename=", "").replace("\"", "").trim());

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed request also falls back to the default name, so the caller never gets null.
            if (fileName == null) {

                // This is also reached when the header name is rejected. The name is the static
                // fileName plus the current extension; for example, "invoice" with ".xls" gives
                // "invoice.xlsx".
                if (extension.contains(".pdf")) {
                    fileName = FileTools.fileName + ".pdf";
                } else if (extension.contains(".xlsx") || extension.contains(".xls")) {
                    fileName = FileTools.fileName + ".xlsx";
                } else if (extension.contains(".doc") || extension.contains(".docx")) {
                    fileName = FileTools.fileName + ".docx";
                } else if (extension.contains(".bin")) {
                    fileName = FileTools.fileName + ".bin";
                } else {
                    fileName = FileTools.fileName+".jpg";
                }

            }
            return fileName;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }


}
