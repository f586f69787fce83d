package androidx.camera.core.imagecapture;

import androidx.core.util.Consumer;

/** Consumer that hands an input packet to one of two processing node callbacks chosen by the selector. */
public final class ProcessingNodeConsumer implements Consumer {
    public final int selector;
    public final ProcessingNode node;

    public ProcessingNodeConsumer(ProcessingNode processingNode, int i) {
        this.selector = i;
        this.node = processingNode;
    }

    @Override // androidx.core.util.Consumer
    public final void accept(Object obj) {
        // Selector 0 takes the first callback and every other value takes the second. Both
        // branches cast the accepted value to InputPacket, so any other type throws
        // ClassCastException here.
        switch (this.selector) {
            case 0:
                ProcessingNode.b(this.node, (ProcessingNode.InputPacket) obj);
                return;
            default:
                ProcessingNode.d(this.node, (ProcessingNode.InputPacket) obj);
                return;
        }
    }
}
