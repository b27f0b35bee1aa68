// Replacement for the download service of com.sinata.download (the maker's module), written from the app's callers: downloads the "url" extra into the app's files.
package com.sinata.download.service

import android.app.IntentService
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Each started Intent is handled in turn on a background thread. The file goes to the app's
 * external Download folder (or its files folder when there is no external storage), named after
 * the last segment of the url. The "type" extra (3 for an app update) only tells the caller's
 * intent; the file is saved the same way for every type.
 */
@Suppress("DEPRECATION")
class DownloadService : IntentService("DownloadService") {

    override fun onHandleIntent(intent: Intent?) {
        val url = intent?.getStringExtra("url") ?: return
        val dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: filesDir
        val file = File(dir, Uri.parse(url).lastPathSegment ?: "download")
        try {
            (URL(url).openConnection() as HttpURLConnection).inputStream.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
        } catch (e: IOException) {
            Log.e("DownloadService", "download of $url failed", e)
            file.delete()
        }
    }
}
