/*
 * A call's result as an array; the single-value constructor wraps its value in a one-element
 * array.
 */
package art.library.interop;

public class InteropResponse {

    public Object[] value = null;

    public InteropResponse() {
    }

    public InteropResponse(Object value) {
        this.value = new Object[]{value};
    }

    public InteropResponse(Object[] values) {
        this.value = values;
    }

    public Object[] getValue() {
        return (this.value);
    }

}
