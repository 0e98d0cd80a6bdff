/*
 * Copies one extra, selected by key, from a source intent to a target intent and converts it to
 * the declared ExtraType through its string form. A value already present in the target is never
 * overwritten.
 */
package app.extras;

import android.content.Intent;
import android.os.Bundle;

import app.flow.exception.FlowException;
import app.flow.type.ExtraType;

public class TypedExtraCopier implements ExtraCopier {

  private String key;
  private ExtraType type;

  public TypedExtraCopier(String key, ExtraType type) {
    this.key = key;
    this.type = type;
  }

  @Override
  public void copyExtra(Intent from, Intent to) {
    Bundle targetExtras = to.getExtras();
    Object value = null;
    {
      // Target extras that are missing or that hold null for the key count as absent, and only
      // then is the source read.
      boolean restoredValueExists = targetExtras==null?false:(to.getExtras().get(key) != null);
      if (!restoredValueExists) {
        value = from.getExtras() == null ? null : from.getExtras().get(key);
        if(value!=null) {
          // Example: a source Integer 42 with type LONG becomes 42L by way of "42". A non-numeric
          // string throws NumberFormatException for INT, LONG and DOUBLE, while BOOLEAN turns
          // anything other than "true" (in any case) into false.
          switch (type) {
            case INT:
              to.putExtra(key, Integer.parseInt(value.toString()));
              break;
            case LONG:
              to.putExtra(key, Long.parseLong(value.toString()));
              break;
            case STRING:
              to.putExtra(key, value.toString());
              break;
            case BOOLEAN:
              to.putExtra(key, Boolean.parseBoolean(value.toString()));
              break;
            case DOUBLE:
              to.putExtra(key, Double.parseDouble(value.toString()));
              break;
            default:
              throw new FlowException(String.format("Extra data type was %s. Expected was int\\long\\double\\string\\boolean. Use the ExtraType enum!", type));
          }
        }
      }
    }
  }
}
