/*
 * An AWT scroll pane that prints each new value of its own vertical scroll bar to standard output
 * and changes nothing else.
 */
package ntg;

import java.awt.Adjustable;
import java.awt.ScrollPane;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class ScPane extends ScrollPane implements AdjustmentListener {

	Adjustable vert = getVAdjustable();
	public ScPane(int scrollbarDisplayPolicy) {
		super(scrollbarDisplayPolicy);
		vert.addAdjustmentListener(this);
	}

	public void adjustmentValueChanged(AdjustmentEvent evt) {
		System.out.println("vert.value="+evt.getValue());
	}
}
