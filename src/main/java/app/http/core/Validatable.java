package app.http.core;

/**
 * The client sends and returns entities through this type.
 */
public interface Validatable
{
    /**
     * Checks if the entity is a valid entity
     * @return true if valid, otherwise False
     */
    public boolean isValid();

}
