// Stand-in for the host API (not the real one): only what the mod calls.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

/**
 * A kind of data kept on a holder: its default value, how it is saved (optional), and whether it
 * is copied to the new player on death.
 */
public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final IAttachmentSerializer<?, T> serializer;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.serializer = builder.serializer;
        this.copyOnDeath = builder.copyOnDeath;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    public T createDefault(IAttachmentHolder holder) { return defaultValue.get(); }

    public IAttachmentSerializer<?, T> serializer() { return serializer; }

    public boolean copiesOnDeath() { return copyOnDeath; }

    /** The saved form of a value, or null when this type is not saved. */
    public Tag write(T value, HolderLookup.Provider provider) {
        return serializer == null ? null : serializer.write(value, provider);
    }

    /** Reads a saved form back; null when this type is not saved. */
    @SuppressWarnings("unchecked")
    public T read(IAttachmentHolder holder, Tag tag, HolderLookup.Provider provider) {
        return serializer == null ? null : ((IAttachmentSerializer<Tag, T>) serializer).read(holder, tag, provider);
    }

    /** What the new holder gets on death: a write then read through the serializer (as the host does). */
    public T copy(IAttachmentHolder to, T value, HolderLookup.Provider provider) {
        Tag tag = write(value, provider);
        return tag == null ? null : read(to, tag, provider);
    }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private IAttachmentSerializer<?, T> serializer;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public <S extends Tag> Builder<T> serialize(IAttachmentSerializer<S, T> serializer) {
            this.serializer = serializer;
            return this;
        }

        /** Saved through the codec as a tag. */
        public Builder<T> serialize(Codec<T> codec) {
            return serialize(new IAttachmentSerializer<Tag, T>() {
                @Override public T read(IAttachmentHolder holder, Tag tag, HolderLookup.Provider provider) {
                    return codec.parse(provider == null ? NbtOps.INSTANCE : provider.createSerializationContext(NbtOps.INSTANCE), tag).getOrThrow();
                }

                @Override public Tag write(T attachment, HolderLookup.Provider provider) {
                    return codec.encodeStart(provider == null ? NbtOps.INSTANCE : provider.createSerializationContext(NbtOps.INSTANCE), attachment).getOrThrow();
                }
            });
        }

        public Builder<T> copyOnDeath() {
            if (serializer == null) throw new IllegalStateException("copyOnDeath requires a serializer");
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
