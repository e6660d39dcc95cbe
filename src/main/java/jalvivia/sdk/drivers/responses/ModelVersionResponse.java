/*
 * The firmware version of the printer, as x.y.z.
 */
package jalvivia.sdk.drivers.responses;

public class ModelVersionResponse implements IResponse {
    private final String modelVersion;

    public ModelVersionResponse(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public String getModelVersion() {
        return modelVersion;
    }
}
