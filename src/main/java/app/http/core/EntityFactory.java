package app.http.core;

/**
 * Gives a client the serializer for its requests and the entity that reads its responses.
 */
public interface EntityFactory
{
    EntitySerializer createSerializer();

    Entity createEntity();
}
