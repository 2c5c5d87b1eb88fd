package it.alo.mrmobile.mrmclasses;

import it.alo.mrmobile.application.AppDelegate;
import it.alo.mrmobile.dataclasses.Gateway;
import it.alo.mrmobile.dataclasses.Resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Scarica nella RESOURCE_FOLDER le risorse del MoneyGate (es. le icone delle smartcage) non
 * ancora scaricate. Va eseguita fuori dal thread della UI.
 */
public class DownloadResource {

    public void saveBitmapFromUrl() {
        Gateway gw = AppDelegate.mrmGlobals.getSelectedGateway();
        new File(MRM_Globals.RESOURCE_FOLDER).mkdirs();
        for (int i = 0; i < MRM_Globals.resources.size(); i++) {
            Resource rc = (Resource) MRM_Globals.resources.get(i);
            if (rc.isDownloaded()) {
                continue;
            }
            try {
                // Un url relativo si riferisce all'indirizzo del MoneyGate selezionato
                URL url = new URL(gw == null ? null : new URL(gw.getAddress()), rc.getUrl());
                String fileName = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
                InputStream in = url.openStream();
                OutputStream out = new FileOutputStream(MRM_Globals.RESOURCE_FOLDER + fileName);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                rc.setDownloaded(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
