// Stand-in for the graphics framework's listener of the transformer of a manager view.
package ilog.views.event;

import java.util.EventListener;

public interface TransformerListener extends EventListener {
  void transformerChanged(TransformerChangedEvent event);
}
