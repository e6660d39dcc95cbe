/*
 * Constants shared by the print API. JALVIVIA_CONTENT_TYPE names what a Uri holds; it travels in
 * Intent extras as a Serializable and in the job JSON by its name.
 */
package jalvivia.api;

public class Constant {

    public enum JALVIVIA_CONTENT_TYPE {
        unsupported,
        txt,
        html,
        pdf,
        image,
        prn
    }
}
