package net.renberia.appsport;

/**
 * Envelope of every API answer: {"data": ...}.
 */
public class MyResponse<T> {

    /**
     * Stays null until deserialization or setData fills it.
     */
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
