/*
 * Signs data by generating a fresh key with ParamEncoder, encoding the data with it, encoding that
 * key with SignatureEncoder under the held key, and joining both after a fixed prefix.
 */
package app.signing;

public class RequestSigner {
    private final String key;

    public RequestSigner(String key) {
        this.key = key;
    }

    public final String sign(String data) {

        SignatureEncoder encoder = new SignatureEncoder(key);
        byte[] encodingKey = ParamEncoder.generateKey();
        String paramsSpec = ParamEncoder.encode(data, encodingKey);
        String signature = encoder.encode(encodingKey);
        String prefix = "$bt3|" + "android" + "_" + "1.0.0".replace(".", "_") + "$";
        return prefix + signature + "$" + paramsSpec;
    }
}
