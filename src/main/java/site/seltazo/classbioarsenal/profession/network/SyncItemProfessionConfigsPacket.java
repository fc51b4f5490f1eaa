/*
 * Sends the per-item profession settings from the server to clients as one list. fromServerConfigs
 * takes the server's configs, encode writes them, and the buffer constructor reads them back in
 * the same order. handle then passes the list to ItemProfessionConfigManager.applyNetworkData, but
 * only on the client dist.
 */
package site.seltazo.classbioarsenal.profession.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import site.seltazo.classbioarsenal.profession.ItemProfessionConfigManager;

/**
 * 同步物品职业配置包
 */
public class SyncItemProfessionConfigsPacket {
    private final List<ItemProfessionConfigManager.ItemProfessionData> dataList;
    
    public SyncItemProfessionConfigsPacket(List<ItemProfessionConfigManager.ItemProfessionData> dataList) {
        this.dataList = dataList;
    }
    
    public SyncItemProfessionConfigsPacket(FriendlyByteBuf buffer) {
        // Each entry is read as item id, profession count and names, description prefix, lore flag
        // and lore colour, mirroring encode step for step.
        int size = buffer.readInt();
        this.dataList = new ArrayList<>();
        
        for (int i = 0; i < size; i++) {
            ItemProfessionConfigManager.ItemProfessionData data = new ItemProfessionConfigManager.ItemProfessionData();
            data.itemId = buffer.m_130277_();
            
            // 读取职业列表
            int profSize = buffer.readInt();
            data.professions = new ArrayList<>();
            for (int p = 0; p < profSize; p++) {
                data.professions.add(buffer.m_130277_());
            }
            
            data.descriptionPrefix = buffer.m_130277_();
            data.showInLore = buffer.readBoolean();
            data.loreColor = buffer.m_130277_();
            
            dataList.add(data);
        }
    }
    
    public static void encode(SyncItemProfessionConfigsPacket msg, FriendlyByteBuf buffer) {
        buffer.writeInt(msg.dataList.size());
        
        for (ItemProfessionConfigManager.ItemProfessionData data : msg.dataList) {
            buffer.m_130070_(data.itemId);
            
            // 写入职业列表
            buffer.writeInt(data.professions != null ? data.professions.size() : 0);
            if (data.professions != null) {
                for (String prof : data.professions) {
                    buffer.m_130070_(prof);
                }
            }
            
            // A null prefix or lore colour is sent as an empty string, so these fields are never
            // null after decoding.
            buffer.m_130070_(data.descriptionPrefix != null ? data.descriptionPrefix : "");
            buffer.writeBoolean(data.showInLore);
            buffer.m_130070_(data.loreColor != null ? data.loreColor : "");
        }
    }
    
    public static void handle(SyncItemProfessionConfigsPacket msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        
        context.enqueueWork(() -> {
            // 在客户端处理数据
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                ItemProfessionConfigManager.applyNetworkData(msg.dataList);
            });
        });
        
        context.setPacketHandled(true);
    }
    
    /**
     * 从服务器端获取数据并创建数据包
     */
    public static SyncItemProfessionConfigsPacket fromServerConfigs() {
        List<ItemProfessionConfigManager.ItemProfessionData> list = ItemProfessionConfigManager.getAllItemConfigsAsList();
        return new SyncItemProfessionConfigsPacket(list);
    }
}
