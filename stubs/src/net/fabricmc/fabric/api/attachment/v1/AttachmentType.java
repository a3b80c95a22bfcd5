// Stand-in for Fabric: net.fabricmc.fabric.api.attachment.v1.AttachmentType, written from the callers (the host's ModEntityData).
package net.fabricmc.fabric.api.attachment.v1;

/**
 * A key for data of type A attached to game objects. Keys compare by identity; the host's ModEntityData
 * keeps what a key was declared with and the values set under it.
 */
public final class AttachmentType<A> {
}
