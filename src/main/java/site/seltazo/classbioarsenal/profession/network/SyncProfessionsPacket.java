/*
 * Sends every server profession to clients and rebuilds the professions there.
 * fromServerProfessions flattens each Profession into a ProfessionData, and toBytes and the buffer
 * constructor move the list using the write and read methods of ProfessionData and
 * AttributeBonusData. On the client dist only, handle stores the received list in
 * ProfessionClientCache. It then builds fresh Profession objects from that list and hands them to
 * ProfessionManager.updateProfessionsFromServer.
 */
package site.seltazo.classbioarsenal.profession.network;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import site.seltazo.classbioarsenal.profession.Profession;
import site.seltazo.classbioarsenal.profession.ProfessionManager;

public class SyncProfessionsPacket {
    private final List<ProfessionData> professions;

    public SyncProfessionsPacket(List<ProfessionData> professions) {
        this.professions = professions;
    }

    public SyncProfessionsPacket(FriendlyByteBuf buffer) {
        int size = buffer.readInt();
        this.professions = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            professions.add(ProfessionData.read(buffer));
        }
    }

    public static void toBytes(SyncProfessionsPacket msg, FriendlyByteBuf buffer) {
        buffer.writeInt(msg.professions.size());
        for (ProfessionData data : msg.professions) {
            ProfessionData.write(data, buffer);
        }
    }

    public static void handle(SyncProfessionsPacket msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();

        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // The cache is filled before the rebuild below, so it already holds the received list
            // even if building a Profession throws.
            ProfessionClientCache.setProfessions(msg.professions);

            Map<String, Profession> clientProfessions = new HashMap<>();
            for (ProfessionData data : msg.professions) {
                // The upper profession is rebuilt only as a name holder: a Profession with that
                // name, an empty display name, not normal, and all numbers zero. A null or empty
                // upper name, which is how ProfessionData encodes no upper profession, becomes
                // null.
                Profession p = new Profession(
                    data.name,
                    data.displayName,
                    data.isNormal,
                    data.upperProfessionName != null && !data.upperProfessionName.isEmpty() ? new Profession(data.upperProfessionName, "", false, null, 0, 0, 0, 0.0) : null,
                    data.professionLevel,
                    data.maxLevel,
                    data.maxExp,
                    data.multiplier
                );

                List<Profession.AttributeBonus> bonuses = new ArrayList<>();
                for (AttributeBonusData bData : data.attributeBonuses) {
                    // A null result skips only this bonus, not the whole sync.
                    ResourceLocation attrId = ResourceLocation.m_135820_(bData.attribute);
                    if (attrId != null) {
                        // Operation names travel in lower case and are upper-cased back to the
                        // enum name; for example, "multiply_base" becomes MULTIPLY_BASE. Anything
                        // that makes the conversion throw, including an empty string, falls back
                        // to ADDITION.
                        AttributeModifier.Operation op = AttributeModifier.Operation.ADDITION;
                        try {
                            op = AttributeModifier.Operation.valueOf(bData.operation.toUpperCase(Locale.ROOT));
                        } catch (Exception ignored) {
                        }

                        // A name-based UUID built from the attribute id alone, so the same
                        // attribute always maps to the same modifier id, whichever profession the
                        // bonus belongs to.
                        UUID modifierId = UUID.nameUUIDFromBytes(("cba-profession|" + attrId).getBytes(StandardCharsets.UTF_8));
                        bonuses.add(new Profession.AttributeBonus(attrId, bData.amountPerLevel, op, modifierId));
                    }
                }
                p.setAttributeBonuses(bonuses);

                // Keyed by name, so if two entries share a name the later one replaces the
                // earlier.
                clientProfessions.put(p.getName(), p);
            }

            ProfessionManager.updateProfessionsFromServer(clientProfessions);
        }));
        context.setPacketHandled(true);
    }

    public static SyncProfessionsPacket fromServerProfessions() {
        List<ProfessionData> data = new ArrayList<>();
        // One entry per profession in ProfessionManager.getAllProfessions, in that map's iteration
        // order; the client cache's indices follow this order.
        for (Profession profession : ProfessionManager.getAllProfessions().values()) {
            data.add(new ProfessionData(profession));
        }
        return new SyncProfessionsPacket(data);
    }

    /**
     * Flat copy of a Profession that can be written to a buffer. upperProfessionName is an empty
     * string, not null, when there is no upper profession.
     */
    public static class ProfessionData {
        public String name;
        public String displayName;
        public boolean isNormal;
        public String upperProfessionName;
        public int professionLevel;
        public int maxLevel;
        public int maxExp;
        public double multiplier;
        public List<AttributeBonusData> attributeBonuses;

        public ProfessionData() {
        }

        public ProfessionData(Profession profession) {
            this.name = profession.getName();
            this.displayName = profession.getDisplayName();
            this.isNormal = profession.isNormal();
            this.upperProfessionName = profession.getUpperProfession() != null ? profession.getUpperProfession().getName() : "";
            this.professionLevel = profession.getProfessionLevel();
            this.maxLevel = profession.getMaxLevel();
            this.maxExp = profession.getMaxExp();
            this.multiplier = profession.getMultiplier();
            this.attributeBonuses = new ArrayList<>();
            for (Profession.AttributeBonus bonus : profession.getAttributeBonuses()) {
                // Bonuses missing an attribute id or an operation are dropped, so the client can
                // receive fewer bonuses than the server holds.
                if (bonus != null && bonus.getAttributeId() != null && bonus.getOperation() != null) {
                    this.attributeBonuses.add(new AttributeBonusData(
                        bonus.getAttributeId().toString(),
                        bonus.getAmountPerLevel(),
                        bonus.getOperation().name().toLowerCase(Locale.ROOT)
                    ));
                }
            }
        }

        /**
         * The field order here is the wire format and must stay in step with read. A null
         * upperProfessionName is written as an empty string, and a null bonus list as a count of
         * zero.
         */
        public static void write(ProfessionData data, FriendlyByteBuf buffer) {
            buffer.m_130070_(data.name);
            buffer.m_130070_(data.displayName);
            buffer.writeBoolean(data.isNormal);
            buffer.m_130070_(data.upperProfessionName != null ? data.upperProfessionName : "");
            buffer.writeInt(data.professionLevel);
            buffer.writeInt(data.maxLevel);
            buffer.writeInt(data.maxExp);
            buffer.writeDouble(data.multiplier);

            if (data.attributeBonuses == null) {
                buffer.writeInt(0);
            } else {
                buffer.writeInt(data.attributeBonuses.size());
                for (AttributeBonusData bonus : data.attributeBonuses) {
                    AttributeBonusData.write(bonus, buffer);
                }
            }
        }

        public static ProfessionData read(FriendlyByteBuf buffer) {
            ProfessionData data = new ProfessionData();
            data.name = buffer.m_130277_();
            data.displayName = buffer.m_130277_();
            data.isNormal = buffer.readBoolean();
            data.upperProfessionName = buffer.m_130277_();
            data.professionLevel = buffer.readInt();
            data.maxLevel = buffer.readInt();
            data.maxExp = buffer.readInt();
            data.multiplier = buffer.readDouble();

            int bonusSize = buffer.readInt();
            // Always produces a list, empty when the count is zero, so handle can loop over it
            // without a null check.
            data.attributeBonuses = new ArrayList<>();
            for (int i = 0; i < bonusSize; i++) {
                data.attributeBonuses.add(AttributeBonusData.read(buffer));
            }
            return data;
        }
    }

    /**
     * One bonus as plain values: the attribute id text, the amount per level, and the lower-case
     * operation name.
     */
    public static class AttributeBonusData {
        public String attribute;
        public double amountPerLevel;
        public String operation;

        public AttributeBonusData() {
        }

        public AttributeBonusData(String attribute, double amountPerLevel, String operation) {
            this.attribute = attribute;
            this.amountPerLevel = amountPerLevel;
            this.operation = operation;
        }

        public static void write(AttributeBonusData data, FriendlyByteBuf buffer) {
            // Null strings go out as empty ones; on the client an empty operation falls back to
            // ADDITION.
            buffer.m_130070_(data.attribute == null ? "" : data.attribute);
            buffer.writeDouble(data.amountPerLevel);
            buffer.m_130070_(data.operation == null ? "" : data.operation);
        }

        public static AttributeBonusData read(FriendlyByteBuf buffer) {
            AttributeBonusData data = new AttributeBonusData();
            data.attribute = buffer.m_130277_();
            data.amountPerLevel = buffer.readDouble();
            data.operation = buffer.m_130277_();
            return data;
        }
    }
}
