/*
 * Sends print data to a USB HID printer through HidBridge, opened with the stored product and
 * vendor ids. connect() or the first write() checks that the device supports USB host mode and
 * opens the printer. It then hands the bridge the callback and starts the bridge's reader. A write
 * made without connect() opens the device and closes it again afterwards.
 */
package jalvivia.sdk.transport;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Objects;

import jalvivia.sdk.AppResources;

public class USB implements Transport {
    Transport.CallBack driver=null;
    private boolean isConnect = false;
    private HidBridge hidBridge;
    private int _vendorId;
    private int _productId;
    /**
     * Returns "ok", the localized no-OTG message when USB host mode is missing, the bridge's error
     * text when opening fails, or an exception message. A missing context fails requireNonNull,
     * and its message is returned.
     */
    private String _connect(){
        String answer = "ok";
        try {
            Context context = driver.getContext();
            Objects.requireNonNull(context);
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
                return driver.getContext().getString(AppResources.string.error_no_otg);
            }
            hidBridge = new HidBridge(driver.getContext(), _productId, _vendorId);
            if (!hidBridge.OpenDevice()){
                answer = hidBridge.getErrMess();
            }
            else {
                hidBridge.injectDriver(driver);
                hidBridge.StartReadingThread();
            }
        }
        catch (Exception e){
            answer = e.getLocalizedMessage();
            e.printStackTrace();
        }
        return answer;
    }
    @Override
    public String connect() {
        // Set only when the device opened, so after a failed open write() tries again.
        String answer = _connect();
        isConnect = "ok".equals(answer);
        return answer;
    }

    @Override
    public void disconnect() {
        isConnect = false;
        if(hidBridge!=null) {hidBridge.CloseTheDevice();}
    }
    @Override
    public void injectDriver(Transport.CallBack d) {driver=d;}
    @Override
    public boolean isConnected() {
        return isConnect;
    }

    /**
     * The ids arrive as decimal text; a non-numeric value makes Integer.parseInt throw.
     */
    public void setConnectParam(String vendor, String product){
        _vendorId = Integer.parseInt(vendor);
        _productId = Integer.parseInt(product);
    }
    @Override
    public String write(byte[] bytes) {
        try{
            if(!isConnect){
                String out = _connect();
                if(!"ok".equals(out)){ return out; }
            }
            // When the bridge returns false, its error text is returned. A device opened for this
            // write alone is closed again either way.
            if(hidBridge.WriteData(bytes)){
                if(!isConnect){
                    disconnect();
                }
                return  "ok";
            }
            else{
                if(!isConnect){
                    disconnect();
                }
                return hidBridge.getErrMess();
            }
        }
        catch (Exception e){
            e.printStackTrace();
            if(!isConnect){
                disconnect();
            }
            return e.getLocalizedMessage();
        }
    }

}
