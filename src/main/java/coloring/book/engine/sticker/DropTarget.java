/*
 * Declares the two callbacks of a drop target: acceptDrop answers whether a drag ending at x, y
 * may land, and onDrop receives it with the same arguments.
 */
package coloring.book.engine.sticker;

import com.aviary.android.feather.library.services.drag.DragView;

/** Where a drag ends. */
public class DropTarget {

    public interface DropTargetListener {
        boolean acceptDrop(DragControllerService.DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);

        void onDrop(DragControllerService.DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo);
    }
}
