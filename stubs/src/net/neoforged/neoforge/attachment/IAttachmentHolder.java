// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.attachment;

/** Something that carries data attachments (entities do). */
public interface IAttachmentHolder {
    boolean hasData(AttachmentType<?> type);

    <T> T getData(AttachmentType<T> type);

    <T> T setData(AttachmentType<T> type, T data);
}
