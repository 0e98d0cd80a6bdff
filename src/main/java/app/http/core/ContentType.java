/*
 * Lists three body formats: JSON, XML and URL-encoded form data.
 */
package app.http.core;

public enum ContentType
{
    APPLICATION_JSON,
    APPLICATION_XML,
    APPLICATION_URL_ENCODED
}
