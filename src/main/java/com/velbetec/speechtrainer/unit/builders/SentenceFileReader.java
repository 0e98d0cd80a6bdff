/*
 * Loads every data item of a unit through the builder registered for its type and returns the
 * built unit holder. Items whose name parses to a URI with a scheme are fetched over HTTP, and the
 * rest are read as UTF-8 text from the unit's directory. Data is attached before the builder is
 * told the item is complete, so the builder's step handler sees it and any child items are queued
 * behind it.
 */
package com.velbetec.speechtrainer.unit.builders;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.errors.CodedException;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SentenceFileReader {

    public static UnitHolder read(com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata unitMetadata) throws Exception {
        // Throws a NullPointerException if no factory is registered for the unit's type.
        UnitBuilder engine= UnitBuilderRegistry.createBuilder(unitMetadata);
        while(engine.hasNext()){
            DataItem item=engine.next();
            URI uri=URI.create(item.getName());
            if(uri!=null){
                Logger.debug("SP_ST UnitBuilder", "About to read item data from: "+uri);
                // A full http URL has a scheme and is downloaded, while a relative name such as
                // Vocabulary.xml has none and is read from the unit directory, giving null if the
                // file is absent.
                item.setData(uri.getScheme()!=null ? fetchHttp(uri) : readLocal(unitMetadata.resolveDirectory(), item.getName()));
            }
            // Must follow setData, because in the abstract builder complete removes the queue
            // head, hands the loaded item to the builder and queues its children for this loop.
            engine.complete(item);
            if(item instanceof StringsDownloadItem){
                processItem(unitMetadata, (TextItem) item);
            }
        }
        return (UnitHolder) engine.build();
    }

    private static void processItem(UnitMetadata unitMetadata, TextItem item) {
        boolean translationObject = item instanceof StringsDownloadItem;
    }

    @SneakyThrows
    public static String fetchHttp(URI uri) {

        DefaultHttpClient httpClient=new DefaultHttpClient();
        try {

        final HttpGet httpGet=new HttpGet(uri);
        HttpResponse response;
        try {
            response = httpClient.execute(httpGet);
            final int statusCode=response.getStatusLine().getStatusCode();
            // Any status other than 200 ends the download with a CodedException carrying that
            // status.
            if(statusCode!=HttpStatus.SC_OK){
                throw new CodedException(statusCode);
            }
        } catch (ClientProtocolException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
        Logger.verbose("SP_ST UnitBuilder", "Got HTTP response: "+response.getStatusLine().toString());
        InputStream in=response.getEntity().getContent();
        final byte[] buffer=new byte[8192];
        int bytesRead= -1;
        ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();

        while((bytesRead=in.read(buffer)) != -1 ){
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
        in.close();
        // Bytes are decoded with the platform default charset, unlike readLocal, which decodes
        // UTF-8.
        return new String(byteArrayOutputStream.toByteArray());
        } finally {
            // Runs on both success and failure, so each call's client releases its connections.
            httpClient.getConnectionManager().shutdown();
        }

    }

    public static String readLocal(String unitDirectory, String filePath) throws IOException {
        File f=new File(unitDirectory, filePath);
        if(!f.exists()) return null;
        InputStreamReader fis=new InputStreamReader(new FileInputStream(f), "UTF-8");
        StringBuilder sb=new StringBuilder();
        char[] buffer=new char[1024];
        int bytesRead=0;
        while((bytesRead=fis.read(buffer))>0){
            sb.append(buffer, 0, bytesRead);
        }
        fis.close();
        return sb.toString();
    }


}
