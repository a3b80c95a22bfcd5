// Stand-in for Fabric: net.fabricmc.fabric.api.attachment.v1.AttachmentType, written from the addon's callers.
package net.fabricmc.fabric.api.attachment.v1;

public class AttachmentType<T> {
}
