package app.payment.impl.form;

import app.http.connector.support.HttpQueryParams;
import app.http.core.Entity;
import app.http.core.Validatable;

import java.io.IOException;
import java.io.InputStream;

import oauth.OAuthSigner;

/**
 * A URL-encoded form answer: parse reads its parameters into this entity, which is valid once it
 * holds any.
 */
public class FormEntity implements Entity, Validatable {

    private HttpQueryParams params = new HttpQueryParams();

    @Override
    public Validatable parse(InputStream stream) throws IOException {
        params = OAuthSigner.readFormParameters(stream);
        return this;
    }

    @Override
    public boolean isValid() {
        return !params.keySet().isEmpty();
    }
}
