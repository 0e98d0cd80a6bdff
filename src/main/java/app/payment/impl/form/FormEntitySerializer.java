/*
 * Writes a PaymentEntity to an output stream as an application/x-www-form-urlencoded body,
 * matching the content type it reports. serialize reads the service and payment parts of the
 * entity and turns them into name/value pairs prefixed with serviceInfo. or paymentInfo. It then
 * hands the pairs to Apache HttpClient's UrlEncodedFormEntity, which writes the encoded bytes.
 * Null input, or input that is not a PaymentEntity, raises SerializationException instead.
 */
package app.payment.impl.form;

import app.http.core.ContentType;
import app.http.core.Validatable;
import app.http.core.EntitySerializer;
import app.http.core.SerializationException;
import app.payment.model.PaymentEntity;
import app.payment.model.PaymentInfo;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class FormEntitySerializer implements EntitySerializer {

    @Override
    public ContentType getContentType() {
        return ContentType.APPLICATION_URL_ENCODED;
    }

    @Override
    @SneakyThrows
    public void serialize(Validatable entity, OutputStream outputStream) {
        if (entity == null) {
            throw new SerializationException("Can not serialize null entity ");
        } else if (entity instanceof PaymentEntity) {
            PaymentEntity paymentEntity = (PaymentEntity) entity;
            // Holds at most five pairs, since description is the only optional field.
            List<NameValuePair> paramPairs = new ArrayList<NameValuePair>(6);
            paramPairs.add(serviceNameValuePair("serviceID", paymentEntity.getServiceInfo().getServiceId()));
            paramPairs.add(serviceNameValuePair("name", paymentEntity.getServiceInfo().getName()));
            // A null description is left out entirely rather than sent as an empty field.
            if (paymentEntity.getServiceInfo().getDescription() != null) {
                paramPairs.add(serviceNameValuePair("description", paymentEntity.getServiceInfo().getDescription()));
            }
            PaymentInfo paymentInfo = paymentEntity.getPaymentInfo();
            paramPairs.add(paymentNameValuePair("amount", String.valueOf(paymentInfo.getAmount())));
            paramPairs.add(paymentNameValuePair("currency", paymentInfo.getCurrency()));
            // Built without a charset argument, so the library's default encoding is applied to
            // the values.
            UrlEncodedFormEntity entityObj = new UrlEncodedFormEntity(paramPairs);
            entityObj.writeTo(outputStream);
        } else {
            throw new SerializationException("Entity class does not support serializing this entity class");
        }
    }

    private NameValuePair serviceNameValuePair(String name, String value) {
        // For example, the name serviceID becomes the field serviceInfo.serviceID.
        return new BasicNameValuePair("serviceInfo." + name, value);
    }

    private NameValuePair paymentNameValuePair(String paramName, String value) {
        return new BasicNameValuePair("paymentInfo." + paramName, value);
    }

}
