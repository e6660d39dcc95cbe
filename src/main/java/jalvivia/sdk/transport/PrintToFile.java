/*
 * Stores print data in one file under the "share" folder of the app cache instead of sending it to
 * a printer. connect() creates the file, write() appends bytes and reports them to the callback,
 * and disconnect() closes the file and announces a new preview. The driver must be injected before
 * connect(), because the path comes from its context.
 */
package jalvivia.sdk.transport;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PrintToFile implements Transport {
    public static final String ACTION_PRN_VIEW = "jalvivia.sdk.PRN_VIEW";
    Transport.CallBack driver=null;
    boolean isConnect = false;
    private FileOutputStream fos;
     @Override
    public String connect() {
         final File imagePath = new File(driver.getContext().getCacheDir(), "share");
         imagePath.mkdir();
         // The fixed name means every job overwrites the file from the previous one.
         File saveFile = new File(imagePath.getPath(), "jalvivia_temp_prn.prn");
         try {
             fos = new FileOutputStream(saveFile);
             isConnect = true;
             return "ok";
         } catch (Exception e) {
             e.printStackTrace();
             return "fos: "+e.getLocalizedMessage();
         }
    }
    @Override
    public void disconnect() {
        isConnect = false;
        try {
            fos.flush();
            fos.close();
            // The preview broadcast is skipped when the job was cancelled or failed.
            if(!driver.isCancelled() && !driver.isError()) {
                final Intent intentNewPreview = new
                        Intent("jalvivia.sdk.emulator.new_preview");
                driver.getContext().sendBroadcast(intentNewPreview);
            }
        }catch (Exception e) {
            driver.transportMessage(e.getLocalizedMessage());
        }
    }
    @Override
    public void injectDriver(Transport.CallBack d){ driver=d; }
    @Override
    public boolean isConnected() { return isConnect; }

    @Override
    public String write(byte[] bytes){

        try {
            fos.write(bytes,0,bytes.length);
            // Empty writes are not reported to the driver.
            if(bytes.length>0){
                driver.sentToDevice(bytes);
            }
            return  "ok";
        } catch (IOException e) {
            e.printStackTrace();
            return "Error write to file";
        }
    }
}
