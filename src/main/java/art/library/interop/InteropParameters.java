package art.library.interop;

import java.util.ArrayList;
import java.util.List;

public class InteropParameters {

    public List<InteropParameter> parameters = new ArrayList<>();

    public void addParameter(InteropParameter parameter) {
        this.parameters.add(parameter);
    }

    /**
     * Returns the value of the first parameter with that name, or null when there is none.
     */
    public Object getParameterValue(String name) {
        for (InteropParameter parameter : this.parameters) {
            // Every stored parameter needs a name, or this throws NullPointerException.
            if (parameter.name.equals(name)) {
                return (parameter.value);
            }
        }
        return (null);
    }

}
