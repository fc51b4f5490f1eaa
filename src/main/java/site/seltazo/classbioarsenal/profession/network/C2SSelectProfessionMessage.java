/*
 * Client-to-server request to switch the sender's profession by name. The name travels through the
 * buffer constructor and buffer, and handler applies it on the server's main thread through
 * enqueueWork. Before applying it, handler checks that the profession exists and that the player's
 * current profession, level and the loaded profession layouts allow the switch. A refused request
 * changes nothing and sends nothing back.
 */
package site.seltazo.classbioarsenal.profession.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import site.seltazo.classbioarsenal.profession.Profession;
import site.seltazo.classbioarsenal.profession.ProfessionLayout;
import site.seltazo.classbioarsenal.profession.ProfessionLayoutManager;
import site.seltazo.classbioarsenal.profession.ProfessionManager;

public class C2SSelectProfessionMessage {
    private final String professionName;

    public C2SSelectProfessionMessage(String professionName) {
        this.professionName = professionName;
    }

    public C2SSelectProfessionMessage(FriendlyByteBuf buffer) {
        // Reads the name from the same position that buffer writes it; the message carries only
        // this one field.
        this.professionName = buffer.m_130277_();
    }

    public static void buffer(C2SSelectProfessionMessage message, FriendlyByteBuf buffer) {
        buffer.m_130070_(message.professionName);
    }

    public static void handler(C2SSelectProfessionMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                Profession targetProfession = ProfessionManager.getProfessionByName(message.professionName);
                if (targetProfession != null) {
                    // A player without the capability gets a fresh default variables object, so
                    // the checks below run against default values instead of failing.
                    ModVariables.PlayerVariables variables = player.getCapability(ModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new ModVariables.PlayerVariables());
                    Profession currentProf = ProfessionManager.getProfessionByName(variables.professionName);
                    
                    // 检查是否可以切换
                    boolean canSwitch = false;
                    // Advanced target: the switch is allowed only if some layout has the player's
                    // current profession as its id and lists the target among its children with a
                    // required level the player meets. For example, level 10 passes a requirement
                    // of 10 but level 9 does not. Normal target: the switch is allowed only when
                    // the player has no profession yet. Every other case leaves canSwitch false.
                    if (!targetProfession.isNormal()) {
                        // 高阶职业需要当前职业在布局中达到要求的等级
                        for (ProfessionLayout pl : ProfessionLayoutManager.getLayouts().values()) {
                            if (pl.getChildren().containsKey(targetProfession.getName()) && pl.getProfessionId().equals(variables.professionName)) {
                                int requiredLevel = pl.getChildren().get(targetProfession.getName());
                                if (variables.professionLevel >= requiredLevel) {
                                    canSwitch = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        // 初级职业：仅在玩家尚无职业时允许选择
                        if (!variables.hasProfession()) {
                            // 如果玩家没有职业，允许选择初级职业
                            canSwitch = true;
                        } else if (currentProf != null && currentProf.isNormal()) {
                            // 如果玩家已经有了初级职业，拒绝再次切换回初级职业
                            canSwitch = false;
                        }
                    }
                    
                    // 如果玩家已经有这个职业，不允许重复选择
                    if (variables.professionName.equals(message.professionName)) {
                        // This check runs after both branches, so re-selecting the current
                        // profession is refused even when the layout check passed.
                        canSwitch = false;
                    }
                    
                    if (canSwitch) {
                        variables.setProfession(message.professionName, player);
                    }
                }
            }
        });
        // The packet is marked handled at once; the queued work runs later on the main thread.
        context.setPacketHandled(true);
    }
}
