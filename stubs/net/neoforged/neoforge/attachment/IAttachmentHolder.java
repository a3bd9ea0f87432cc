// Stand-in for the host class net.neoforged.neoforge.attachment.IAttachmentHolder.
package net.neoforged.neoforge.attachment;

public interface IAttachmentHolder {
}
