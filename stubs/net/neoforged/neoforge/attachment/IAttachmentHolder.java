// Stand-in for the host class net.neoforged.neoforge.attachment.IAttachmentHolder.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

/** Data attachments by type (Entity implements the storage). */
public interface IAttachmentHolder {
    /** Stores the value and returns the previous one (or null). */
    <T> T setData(AttachmentType<T> type, T data);

    /** Removes and returns the value (or null). */
    <T> T removeData(AttachmentType<T> type);

    default <T> T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }

    default <T> T removeData(Supplier<AttachmentType<T>> type) { return removeData(type.get()); }
}
