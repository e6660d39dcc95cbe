/*
 * The printer model.
 */
package jalvivia.sdk.drivers.responses;

/**
 * Immutable holder of the model string as given; the constructor neither checks it nor rejects
 * null.
 */
public class ModelResponse implements IResponse {
    private final String model;

    public ModelResponse(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }
}
