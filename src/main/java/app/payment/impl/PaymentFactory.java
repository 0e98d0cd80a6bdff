/*
 * Supplies the URL-encoded form pair for payment requests: each call to createSerializer or
 * createEntity returns a new FormEntitySerializer or FormEntity.
 */
package app.payment.impl;

import app.http.core.Entity;
import app.http.core.EntityFactory;
import app.http.core.EntitySerializer;
import app.payment.impl.form.FormEntitySerializer;
import app.payment.impl.form.FormEntity;

public class PaymentFactory implements EntityFactory {
    @Override
    public EntitySerializer createSerializer() {
        return new FormEntitySerializer();
    }

    @Override
    public Entity createEntity() {
        return new FormEntity();
    }
}
