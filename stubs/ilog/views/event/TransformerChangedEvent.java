// Stand-in for the graphics framework's event telling that the transformer of a view changed.
package ilog.views.event;

import java.util.EventObject;

public class TransformerChangedEvent extends EventObject {
  public TransformerChangedEvent(Object view) {
    super(view);
  }
}
