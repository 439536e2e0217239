package coloring.book.engine.sticker;

/** Drag and drop of stickers. */
public class DragControllerService {

    /** Where a drag starts. */
    public interface DragSource {
    }
}
