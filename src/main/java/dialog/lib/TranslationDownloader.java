/*
 * Downloads the translation archive for one version and installs it. requestTranslations builds a
 * path that ends in the version's zip name and runs the request asynchronously through
 * NetworkTask. onResponse writes a successful body to the file named by
 * ResourceLoader.getTranslationFile, then calls setTranslationVersion, which finds that file and
 * opens it.
 */
package dialog.lib;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TranslationDownloader extends NetworkTask {

	private int version;

	public TranslationDownloader(Context ctx, int version) {
		super(ctx);
		this.version = version;
	}

	public void requestTranslations() {
		SignedUrlBuilder builder = new SignedUrlBuilder(buildUri("https://api.vendor.example/"));
		builder.appendPath("in-app");
		builder.appendPath("android");
		builder.appendPath("translations");
		builder.appendPath(version + ".zip");
		String url = builder.build().toString();
		Request req = new Request(url);
		executeAsync(req);
	}

	@Override
	protected void onResponse(Response resp) throws IOException {
		DebugLog.logDebug("resp received, status=" + resp.statusCode);
		// Only a 200 response with a body and no error is saved; any other outcome is logged and
		// leaves the files and the version unchanged.
		if(resp.body != null && resp.error == null && resp.statusCode == 200) {
            File file = ResourceLoader.getTranslationFile(context, version);
            // Append is false, so an earlier file for this version is overwritten.
            FileOutputStream fos = new FileOutputStream(file, false);

            try {
                copyStream(resp.body, fos);
            } finally {
                fos.close();
            }
            
            NoOpLogger.logDebug("File saved");
            
            // This call must come after the file is written and closed, because
            // setTranslationVersion starts another download when the file is missing.
            ResourceLoader.setTranslationVersion(context, version);
		} else {
			NoOpLogger.logWarning("Error when downloading translations");
		}
		
	}

}
