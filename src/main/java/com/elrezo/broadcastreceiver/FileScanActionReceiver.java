package com.elrezo.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileScanActionReceiver extends BroadcastReceiver {


    private Uri uri;
    private File file;
    private File newPath;

    public FileScanActionReceiver(Uri uri, File file, File newPath) {

        this.uri = uri;
        this.file = file;
        this.newPath = newPath;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Uri uri = intent.getData();

        // Acts only on the broadcast whose data URI string matches the one given at construction;
        // the rename result is not checked.
        if (uri.toString().equals(this.uri.toString())) {
            file.renameTo(newPath);
        }
    }

}
