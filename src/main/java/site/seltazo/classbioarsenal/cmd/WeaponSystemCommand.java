/*
 * Implements an operator command tree that edits the stats stored on the stack in `hand`: level,
 * experience, rarity and affixes. It also offers a config reload and random rerolls. Each handler
 * reads `p` and `hand` from the command source and tests `ArmorEventHandler.isValidArmor` first,
 * falling back to `WeaponEventHandler.isValidWeapon` for the shared subcommands. It then loads
 * `ArmorStats` or `WeaponStats` from the stack, changes them, saves them back and replies with a
 * green or red translated message, returning 1 on success and 0 otherwise. Suggestions, validation
 * and reroll pools all read the static configs in `ConfigManager`. Rerolls draw from the shared
 * `RANDOM`.
 */
package site.seltazo.classbioarsenal.cmd;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import site.seltazo.classbioarsenal.Classbioarsenal;
import site.seltazo.classbioarsenal.network.packet.SyncWeaponConfigsPacket;
import site.seltazo.classbioarsenal.weapon.ArmorEventHandler;
import site.seltazo.classbioarsenal.weapon.ArmorStats;
import site.seltazo.classbioarsenal.weapon.ConfigManager;
import site.seltazo.classbioarsenal.weapon.WeaponEventHandler;
import site.seltazo.classbioarsenal.weapon.WeaponStats;
import site.seltazo.classbioarsenal.weapon.config.AffixConfig;
import site.seltazo.classbioarsenal.weapon.config.ArmorSystemConfig;
import site.seltazo.classbioarsenal.weapon.config.RarityConfig;
import site.seltazo.classbioarsenal.weapon.config.WeaponSystemConfig;

/**
 * Holds only static members: `register` builds the tree once, and each private handler serves one
 * executable node of it.
 */
public class WeaponSystemCommand
{
	/**
	 * One unseeded generator shared by both reroll paths and both weighted pickers, so the results
	 * differ from run to run.
	 */
	private static final Random RANDOM = new Random();
	
	/**
	 * Builds a single `cba_weapon` root whose `requires` predicate, called with 2, gates every
	 * subcommand. The literals are `reload`, `level set`, `rarity set`, `rarity weapon set`,
	 * `rarity armor set`, `xp set`, `xp add`, `affix set`, `affix remove`, the `weapon` and
	 * `armor` variants of the last two, and `reroll <type>`. Argument bounds are enforced by the
	 * parser before any handler runs: level 1 to 100, xp set at least 0, xp add at least 1, and
	 * affix level at least 1.
	 */
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher)
	{
		dispatcher.register(
				Commands.m_82127_("cba_weapon")
						.requires((source) -> source.m_6761_(2))
						// 重载配置
						.then(Commands.m_82127_("reload").executes((ctx) -> reloadConfig(ctx)))
						// 装备等级
						.then(Commands.m_82127_("level")
								.then(Commands.m_82127_("set")
										.then(Commands.m_82129_("level", IntegerArgumentType.integer(1, 100)).executes(
												(ctx) -> setLevel(ctx)))))
						// 装备品质
						.then(Commands.m_82127_("rarity").then(Commands.m_82127_("set").then(
								Commands.m_82129_("rarityId", StringArgumentType.string()).suggests((c, b) -> {
									// The shared `rarity set` node suggests weapon and armor
									// rarity ids together, because the handler picks the table
									// from the held item. An id defined in both tables is
									// suggested twice.
									List<String> s = new ArrayList<>();
									// Each config is checked for null, since suggestions can be
									// requested before the configs have been loaded; a missing
									// table contributes no ids.
									if(ConfigManager.RARITY_CONFIG != null)
										ConfigManager.RARITY_CONFIG.rarities.forEach(r -> s.add(r.id));
									if(ConfigManager.ARMOR_RARITY_CONFIG != null)
										ConfigManager.ARMOR_RARITY_CONFIG.rarities.forEach(r -> s.add(r.id));
									return SharedSuggestionProvider.m_82970_(s, b);
								}).executes((ctx) -> setRarity(ctx))))
								// 仅武器品质
								.then(Commands.m_82127_("weapon")
										.then(Commands.m_82127_("set")
												.then(Commands.m_82129_("rarityId", StringArgumentType.string()).suggests((c,
												                                                                           b) -> {
													// Restricted to weapon rarity ids, matching the only
													// table `setWeaponRarity` validates against.
													List<String> s = new ArrayList<>();
													if(ConfigManager.RARITY_CONFIG != null)
														ConfigManager.RARITY_CONFIG.rarities.forEach(r -> s.add(r.id));
													return SharedSuggestionProvider.m_82970_(s, b);
												}).executes((ctx) -> setWeaponRarity(ctx)))))
								// 仅盔甲品质
								.then(Commands.m_82127_("armor")
										.then(Commands.m_82127_("set")
												.then(Commands.m_82129_("rarityId", StringArgumentType.string()).suggests((c,
												                                                                           b) -> {
													// Restricted to armor rarity ids, matching the only
													// table `setArmorRarity` validates against.
													List<String> s = new ArrayList<>();
													if(ConfigManager.ARMOR_RARITY_CONFIG != null)
														ConfigManager.ARMOR_RARITY_CONFIG.rarities.forEach(r -> s.add(r.id));
													return SharedSuggestionProvider.m_82970_(s, b);
												}).executes((ctx) -> setArmorRarity(ctx))))))
						// 装备经验
						.then(Commands.m_82127_("xp").then(Commands.m_82127_("set")
								.then(Commands.m_82129_("amount", IntegerArgumentType.integer(0)).executes(
										(ctx) -> setXp(ctx))))
								.then(Commands.m_82127_("add")
										.then(Commands.m_82129_("amount", IntegerArgumentType.integer(1)).executes(
												(ctx) -> addXp(ctx)))))
						// 装备词条
						.then(Commands.m_82127_("affix").then(Commands.m_82127_("set").then(Commands.m_82129_("affixId",
										StringArgumentType.string()).suggests((context,
												builder) -> {
											// Suggests affix ids from both tables for the shared
											// `affix set` node; whichever table matches the held
											// item is validated later in `setAffix`.
											List<String> suggestions = new ArrayList<>();
											if(ConfigManager.AFFIX_CONFIG != null)
												ConfigManager.AFFIX_CONFIG.affixes.forEach(
														a -> suggestions.add(a.id));
											if(ConfigManager.ARMOR_AFFIX_CONFIG != null)
												ConfigManager.ARMOR_AFFIX_CONFIG.affixes.forEach(
														a -> suggestions.add(a.id));
											return SharedSuggestionProvider.m_82970_(suggestions, builder);
										})
								.then(Commands.m_82129_("level", IntegerArgumentType.integer(1)).executes(
										(ctx) -> setAffix(ctx)))))
								.then(Commands.m_82127_("remove").then(Commands.m_82129_("affixId",
												StringArgumentType.string()).suggests((context,
												builder) -> {
											// Suggests the same merged list for removal.
											// `removeAffix` does not validate against the config,
											// so ids that are not suggested are still accepted and
											// simply report not found.
											List<String> suggestions = new ArrayList<>();
											if(ConfigManager.AFFIX_CONFIG != null)
												ConfigManager.AFFIX_CONFIG.affixes.forEach(
														a -> suggestions.add(a.id));
											if(ConfigManager.ARMOR_AFFIX_CONFIG != null)
												ConfigManager.ARMOR_AFFIX_CONFIG.affixes.forEach(
														a -> suggestions.add(a.id));
											return SharedSuggestionProvider.m_82970_(suggestions, builder);
										})
								.executes((ctx) -> removeAffix(ctx))))
						
								// 仅武器词条
								.then(Commands.m_82127_("weapon").then(
										Commands.m_82127_("set").then(Commands.m_82129_("affixId",
												StringArgumentType.string()).suggests((context,
												builder) -> {
											// Restricted to weapon affix ids for the weapon-only
											// `set` branch.
											List<String> suggestions = new ArrayList<>();
											if(ConfigManager.AFFIX_CONFIG != null)
												ConfigManager.AFFIX_CONFIG.affixes.forEach(a -> suggestions.add(a.id));
											return SharedSuggestionProvider.m_82970_(suggestions, builder);
										}).then(Commands.m_82129_("level", IntegerArgumentType.integer(1)).executes(
												(ctx) -> setWeaponAffix(ctx))))).then(
										Commands.m_82127_("remove").then(Commands.m_82129_("affixId",
												StringArgumentType.string()).suggests((context,
												builder) -> {
											// Restricted to weapon affix ids for the weapon-only
											// `remove` branch.
											List<String> suggestions = new ArrayList<>();
											if(ConfigManager.AFFIX_CONFIG != null)
												ConfigManager.AFFIX_CONFIG.affixes.forEach(a -> suggestions.add(a.id));
											return SharedSuggestionProvider.m_82970_(suggestions, builder);
										}).executes((ctx) -> removeWeaponAffix(ctx)))))
						
								// 仅盔甲词条
								.then(Commands.m_82127_("armor").then(
										Commands.m_82127_("set").then(Commands.m_82129_("affixId",
												StringArgumentType.string()).suggests((context,
												builder) -> {
											// Restricted to armor affix ids for the armor-only
											// `set` branch.
											List<String> suggestions = new ArrayList<>();
											if(ConfigManager.ARMOR_AFFIX_CONFIG != null)
												ConfigManager.ARMOR_AFFIX_CONFIG.affixes.forEach(a -> suggestions.add(a.id));
											return SharedSuggestionProvider.m_82970_(suggestions, builder);
										}).then(Commands.m_82129_("level", IntegerArgumentType.integer(1)).executes(
												(ctx) -> setArmorAffix(ctx))))).then(
										Commands.m_82127_("remove").then(Commands.m_82129_("affixId",
												StringArgumentType.string()).suggests((context,
												builder) -> {
											// Restricted to armor affix ids for the armor-only
											// `remove` branch.
											List<String> suggestions = new ArrayList<>();
											if(ConfigManager.ARMOR_AFFIX_CONFIG != null)
												ConfigManager.ARMOR_AFFIX_CONFIG.affixes.forEach(a -> suggestions.add(a.id));
											return SharedSuggestionProvider.m_82970_(suggestions, builder);
										}).executes((ctx) -> removeArmorAffix(ctx))))))
						// 重随词条/品质
						.then(Commands.m_82127_("reroll").then(Commands.m_82129_("type", StringArgumentType.word())
								.suggests((context,
								           builder) -> SharedSuggestionProvider.m_82970_(List.of("affix", "rarity",
										"all"), builder))
								.executes((ctx) -> rerollItem(ctx)))
						));
	}
	
	/**
	 * Ignores the held item entirely; it only refreshes the shared configs and pushes them out.
	 */
	private static int reloadConfig(CommandContext<CommandSourceStack> ctx)
	{
		ConfigManager.loadConfigs();
		// The packet is built after `loadConfigs` so that it carries the freshly loaded values
		// rather than the previous ones.
		SyncWeaponConfigsPacket packet = SyncWeaponConfigsPacket.fromServerConfigs();
		// Broadcast to every connection through `PacketDistributor.ALL`, so each client receives
		// the new tables in one pass.
		Classbioarsenal.PACKET_HANDLER.send(PacketDistributor.ALL.noArg(), packet);
		
		ctx.getSource().m_288197_(
				() -> Component.m_237115_("classbioarsenal.message.configs_reloaded").m_130940_(ChatFormatting.GREEN),
				true);
		return 1;
	}
	
	/**
	 * Serves the shared `rarity set` node. An item that passes both `isValidArmor` and
	 * `isValidWeapon` is treated as armor here, because the armor test runs first.
	 */
	private static int setRarity(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
	{
		var p = ctx.getSource().m_81375_();
		var hand = p.m_21205_();
		var id = StringArgumentType.getString(ctx, "rarityId");
		
		// For armor, the id must exist in the armor rarity table. Only `rarityId` changes; affixes
		// already on the item are left as they are even if the new rarity allows a different
		// count.
		if(ArmorEventHandler.isValidArmor(hand))
		{
			var s = ArmorStats.load(hand.m_41783_());
			// A null result from `load` means the stack carries no stats yet. The command refuses
			// such a stack instead of creating stats, unlike the reroll path.
			if(s == null)
			{
				p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
				return 0;
			}
			// 检查品质是否合法
			if(ConfigManager.getArmorRarity(id) == null)
			{
				p.m_213846_(Component.m_237110_("classbioarsenal.message.armor_rarity_invalid", id)
						.m_130940_(ChatFormatting.RED));
				return 0;
			}
			
			s.rarityId = id;
			s.save(hand.m_41784_());
			p.m_213846_(Component.m_237110_("classbioarsenal.message.armor_rarity_set", id)
					.m_130940_(ChatFormatting.GREEN));
			return 1;
		}
		else if(WeaponEventHandler.isValidWeapon(hand))
		{
			// Weapon branch: same steps as the armor branch, but the id is validated with
			// `ConfigManager.getRarity` against the weapon table.
			var s = WeaponStats.load(hand.m_41783_());
			if(s == null)
			{
				p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
				return 0;
			}
			// 检查品质是否合法
			if(ConfigManager.getRarity(id) == null)
			{
				p.m_213846_(Component.m_237110_("classbioarsenal.message.weapon_rarity_invalid", id)
						.m_130940_(ChatFormatting.RED));
				return 0;
			}
			s.rarityId = id;
			s.save(hand.m_41784_());
			p.m_213846_(
					Component.m_237110_("classbioarsenal.message.weapon_rarity_set", id).m_130940_(ChatFormatting.GREEN));
			return 1;
		}
		
		// Reached when the stack is neither valid armor nor a valid weapon.
		p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
		return 0;
	}
	
	/**
	 * Turns the `type` word into two flags, dispatches to the armor or weapon reroll and reports
	 * which parts changed.
	 */
	private static int rerollItem(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
	{
		var p = ctx.getSource().m_81375_();
		var hand = p.m_21205_();
		// Lowercased with `Locale.ROOT`, so `ALL` and `Affix` match the case labels under any
		// default locale.
		var type = StringArgumentType.getString(ctx, "type").toLowerCase(Locale.ROOT);
		
		// 判断刷什么
		boolean rerollRarity;
		boolean rerollAffix;
		
		// Any word other than `affix`, `rarity` or `all` fails before the item is looked at, so
		// nothing is loaded or saved.
		switch(type)
		{
		case "affix":
			rerollRarity = false;
			rerollAffix = true;
			break;
		case "rarity":
			rerollRarity = true;
			rerollAffix = false;
			break;
		case "all":
			rerollRarity = true;
			rerollAffix = true;
			break;
		default:
			p.m_213846_(Component.m_237115_("classbioarsenal.message.reroll_invalid_type").m_130940_(ChatFormatting.RED));
			return 0;
		}
		
		// 分流
		if(ArmorEventHandler.isValidArmor(hand))
		{
			// A false return here only means the armor rarity or affix config is absent; an armor
			// stack without stats is still rerolled from fresh stats.
			if(rerollArmorStats(hand, rerollRarity, rerollAffix))
			{
				// Builds the untranslated argument for the success message, for example `all`
				// gives both flags true and yields `rarity & affixes`.
				String msgType = (rerollRarity && rerollAffix) ? "rarity & affixes" : (rerollRarity ? "rarity" : "affixes");
				p.m_213846_(
						Component.m_237110_("classbioarsenal.message.reroll_armor_success", msgType).m_130940_(ChatFormatting.GREEN));
				return 1;
			}
			else
			{
				p.m_213846_(Component.m_237115_("classbioarsenal.message.reroll_armor_failed").m_130940_(ChatFormatting.RED));
				return 0;
			}
		}
		else if(WeaponEventHandler.isValidWeapon(hand))
		{
			// Same dispatch for weapons, using the weapon tables inside `rerollWeaponStats`.
			if(rerollWeaponStats(hand, rerollRarity, rerollAffix))
			{
				String msgType = (rerollRarity && rerollAffix) ? "rarity & affixes" : (rerollRarity ? "rarity" : "affixes");
				p.m_213846_(
						Component.m_237110_("classbioarsenal.message.reroll_weapon_success", msgType).m_130940_(ChatFormatting.GREEN));
				return 1;
			}
			else
			{
				p.m_213846_(Component.m_237115_("classbioarsenal.message.reroll_weapon_failed").m_130940_(ChatFormatting.RED));
				return 0;
			}
		}
		
		// The armor test comes first, so an item valid as both kinds is rerolled only as armor.
		p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
		return 0;
	}
	
	/**
	 * Rerolls rarity and/or affixes of a weapon. It returns false only when the weapon
	 * rarity or affix config is not loaded. Otherwise it always saves and returns true, and an
	 * item without stats starts from fresh stats.
	 */
	private static boolean rerollWeaponStats(ItemStack stack, boolean rerollRarity, boolean rerollAffix)
	{
		// Both the rarity and affix tables are required, even for a rarity-only reroll.
		if(ConfigManager.RARITY_CONFIG == null || ConfigManager.AFFIX_CONFIG == null) return false;
		
		WeaponStats s = WeaponStats.load(stack.m_41783_());
		// Starting from fresh stats lets a stack that has never been initialised be rolled, unlike
		// the `set` commands, which reject it.
		if(s == null) s = new WeaponStats();
		
		// 获取物品ID和Config中的Rule
		String itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
		// The rule is looked up by the item's registry id string, for example
		// `minecraft:iron_sword`. With no weapon config, or no rule for that id, all rule checks
		// below are skipped.
		WeaponSystemConfig.ItemRule rule;
		if(ConfigManager.WEAPON_CONFIG != null && ConfigManager.WEAPON_CONFIG.item_rules != null)
		{
			rule = ConfigManager.WEAPON_CONFIG.item_rules.get(itemId);
		}
		else
		{
			rule = null;
		}
		
		// 重构品质
		RarityConfig.RarityEntry rarity = ConfigManager.getRarity(s.rarityId);
		
		// A full-pool weighted draw always happens first. The rule below may override it, and when
		// the rule cannot be applied this draw stands.
		if(rerollRarity)
		{
			// 创建一个可用品质池
			List<RarityConfig.RarityEntry> rarityPool = new ArrayList<>(ConfigManager.RARITY_CONFIG.rarities);
			// 从可用品质池中根据权重抽取品质
			RarityConfig.RarityEntry newRarity = pickWeightedRarity(rarityPool);
			
			// 尝试对品质进行一些配置规则
			if(rule != null && rule.min_rarity != null && !rule.min_rarity.isEmpty())
			{
				// 如果 min_rarity 只有一个元素，那么只抽取那个品质，否则抽取 min_rarity[0] 与 min_rarity[size-1] 范围内的品质
				if(rule.min_rarity.size() == 1)
				{
					// 只抽取指定品质，找不到则保留全品质池的抽取结果
					String targetId = rule.min_rarity.get(0);
					// With a single `min_rarity` entry the result is that rarity, with no
					// randomness. An unknown id leaves the full-pool draw in place.
					for(RarityConfig.RarityEntry r : ConfigManager.RARITY_CONFIG.rarities)
					{
						if(r.id.equals(targetId))
						{
							newRarity = r;
							break;
						}
					}
				}
				else
				{
					// 抽取范围内的品质
					String minId = rule.min_rarity.get(0);
					// Only the first and last entries of `min_rarity` matter, and middle entries
					// are ignored. They select an inclusive slice of the config list by position,
					// not by weight or name order.
					String maxId = rule.min_rarity.get(rule.min_rarity.size() - 1);
					
					// Both start at -1 so a missing id can be detected. If an id appears twice in
					// the table, the later position wins because the loop keeps overwriting.
					int minIndex = -1, maxIndex = -1;
					for(int i = 0; i < ConfigManager.RARITY_CONFIG.rarities.size(); i++)
					{
						RarityConfig.RarityEntry r = ConfigManager.RARITY_CONFIG.rarities.get(i);
						if(r.id.equals(minId)) minIndex = i;
						if(r.id.equals(maxId)) maxIndex = i;
					}
					
					// If either end is unknown, the range is dropped and the full-pool draw is
					// kept.
					if(minIndex >= 0 && maxIndex >= 0)
					{
						// 确保范围正确
						if(minIndex > maxIndex)
						{
							// Swapping makes the order of the two ids in `min_rarity` irrelevant.
							// For example, with the table listed as a, b, c, d and `min_rarity`
							// set to [d, b], the positions 3 and 1 become 1 to 3, and the draw is
							// among b, c and d.
							int tmp = minIndex;
							minIndex = maxIndex;
							maxIndex = tmp;
						}
						
						// 抽取范围内的品质
						List<RarityConfig.RarityEntry> ranged = new ArrayList<>();
						for(int i = minIndex; i <= maxIndex && i < ConfigManager.RARITY_CONFIG.rarities.size(); i++)
						{
							ranged.add(ConfigManager.RARITY_CONFIG.rarities.get(i));
						}
						if(!ranged.isEmpty())
						{
							// The ranged pick keeps the configured relative weights, renormalised
							// over the slice.
							newRarity = pickWeightedRarity(ranged);
						}
					}
				}
			}
			
			// 更新品质ID
			rarity = newRarity;
			// The `rarity` local is updated too, so an affix reroll in the same call uses the new
			// rarity's affix counts.
			s.rarityId = rarity.id;
		}
		
		// 更新基础伤害（确保baseDamage是最新的）
		s.baseDamage = WeaponEventHandler.getBaseItemDamage(stack);
		
		// If the rarity is not rerolled and the stored `rarityId` is not in the table, `rarity` is
		// null and the existing affixes are kept untouched.
		if(rerollAffix && rarity != null)
		{
			// 重构词条
			
			// 重置词条列表
			s.affixes.clear();
			
			// 在品质配置的范围内随机词条个数
			int affixCount = rarity.min_affixes + RANDOM.nextInt(rarity.max_affixes - rarity.min_affixes + 1);
			
			// The working pool is a copy, so the removals below never change
			// `ConfigManager.AFFIX_CONFIG`.
			List<AffixConfig.AffixEntry> availableAffixes = new ArrayList<>(ConfigManager.AFFIX_CONFIG.affixes);
			
			// 尝试对词条进行一些配置规则
			if(rule != null && rule.blocked_affixes != null && !rule.blocked_affixes.isEmpty())
			{
				// Blocked ids are only taken out of the random pool. Forced ids are resolved with
				// `ConfigManager.getAffix`, so a forced id is still added even if it is also
				// blocked.
				availableAffixes.removeIf(a -> rule.blocked_affixes.contains(a.id));
			}
			
			if(rule != null && rule.forced_affixes != null)
			{
				for(String forcedId : rule.forced_affixes)
				{
					// Forced affixes always start at level 1. An id that is not in the affix
					// config is skipped without any message.
					AffixConfig.AffixEntry forcedConf = ConfigManager.getAffix(forcedId);
					if(forcedConf != null)
					{
						s.affixes.add(new WeaponStats.AffixInstance(forcedConf.id, 1));
						// Removing the forced affix from the pool keeps the random fill below from
						// rolling the same affix a second time.
						availableAffixes.removeIf(a -> a.id.equals(forcedConf.id));
					}
				}
			}
			
			// 生成新词条
			int remaining = affixCount - s.affixes.size();
			// Forced affixes count toward the rolled total. For example, with a total of 2 and 3
			// forced affixes, `remaining` would be -1; it is clamped to 0, so all 3 forced affixes
			// are kept and none are added.
			if(remaining < 0) remaining = 0;
			for(int i = 0; i < remaining; i++)
			{
				// Stops early when the pool runs dry, so an item can end up with fewer affixes
				// than `affixCount`.
				if(availableAffixes.isEmpty()) break;
				
				AffixConfig.AffixEntry affix = pickWeightedAffix(availableAffixes);
				s.affixes.add(new WeaponStats.AffixInstance(affix.id, 1));
				// The draw is without replacement: each pick leaves the pool, so one reroll never
				// repeats an affix.
				availableAffixes.remove(affix);
			}
		}
		
		// 保存
		s.save(stack.m_41784_());
		// Saved unconditionally, including the refreshed `baseDamage`, even when only one of the
		// two flags was set.
		return true;
	}
	
	/**
	 * Mirrors `rerollWeaponStats` for armor. It uses the armor rarity and affix tables, the rules
	 * in `ConfigManager.ARMOR_CONFIG`, `getArmorAffix` for forced ids and `baseArmor` in place of
	 * `baseDamage`. It returns false only when either armor table is absent; otherwise it saves
	 * and returns true.
	 */
	private static boolean rerollArmorStats(ItemStack stack, boolean rerollRarity, boolean rerollAffix)
	{
		if(ConfigManager.ARMOR_RARITY_CONFIG == null || ConfigManager.ARMOR_AFFIX_CONFIG == null) return false;
		
		ArmorStats s = ArmorStats.load(stack.m_41783_());
		// A stack with no stored stats is rolled from a fresh `ArmorStats` instead of being
		// rejected.
		if(s == null) s = new ArmorStats();
		
		// 获取物品ID和Config中的Rule
		String itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
		ArmorSystemConfig.ItemRule rule;
		// Armor rules come from their own config, keyed by the same registry id string; a weapon
		// rule never affects armor.
		if(ConfigManager.ARMOR_CONFIG != null && ConfigManager.ARMOR_CONFIG.item_rules != null)
		{
			rule = ConfigManager.ARMOR_CONFIG.item_rules.get(itemId);
		}
		else
		{
			rule = null;
		}
		
		// 重构品质
		RarityConfig.RarityEntry rarity = ConfigManager.getArmorRarity(s.rarityId);
		
		if(rerollRarity)
		{
			// 创建一个可用品质池
			List<RarityConfig.RarityEntry> rarityPool = new ArrayList<>(ConfigManager.ARMOR_RARITY_CONFIG.rarities);
			// 从可用品质池中根据权重抽取品质
			RarityConfig.RarityEntry newRarity = pickWeightedRarity(rarityPool);
			
			// 尝试对品质进行一些配置规则
			if(rule != null && rule.min_rarity != null && !rule.min_rarity.isEmpty())
			{
				// 如果 min_rarity 只有一个元素，那么只抽取那个品质，否则抽取 min_rarity[0] 与 min_rarity[size-1] 范围内的品质
				if(rule.min_rarity.size() == 1)
				{
					// 只抽取指定品质，找不到则保留全品质池的抽取结果
					String targetId = rule.min_rarity.get(0);
					// A single `min_rarity` entry pins the armor rarity; an id missing from the
					// armor table keeps the full-pool draw.
					for(RarityConfig.RarityEntry r : ConfigManager.ARMOR_RARITY_CONFIG.rarities)
					{
						if(r.id.equals(targetId)) { newRarity = r; break; }
					}
				}
				else
				{
					// 抽取范围内的品质
					String minId = rule.min_rarity.get(0);
					String maxId = rule.min_rarity.get(rule.min_rarity.size()-1);
					
					int minIndex = -1, maxIndex = -1;
					// Positions are taken in the armor rarity table, which can order rarities
					// differently from the weapon table.
					for(int i = 0; i < ConfigManager.ARMOR_RARITY_CONFIG.rarities.size(); i++)
					{
						RarityConfig.RarityEntry r = ConfigManager.ARMOR_RARITY_CONFIG.rarities.get(i);
						if(r.id.equals(minId)) minIndex = i;
						if(r.id.equals(maxId)) maxIndex = i;
					}
					
					if(minIndex >= 0 && maxIndex >= 0)
					{
						// Swapping lets the rule list the two ends in either order.
						if(minIndex > maxIndex) { int tmp = minIndex; minIndex = maxIndex; maxIndex = tmp; }
						List<RarityConfig.RarityEntry> ranged = new ArrayList<>();
						for(int i = minIndex; i <= maxIndex && i < ConfigManager.ARMOR_RARITY_CONFIG.rarities.size(); i++)
						{
							ranged.add(ConfigManager.ARMOR_RARITY_CONFIG.rarities.get(i));
						}
						if(!ranged.isEmpty()) newRarity = pickWeightedRarity(ranged);
					}
				}
			}
			// Storing the new rarity in `rarity` makes the affix count below follow it.
			rarity = newRarity;
			s.rarityId = rarity.id;
		}
		
		// 更新基础护甲值
		s.baseArmor = ArmorEventHandler.getBaseArmor(stack);
		
		// The `baseArmor` refresh just above runs regardless of the flags, so a rarity-only reroll
		// still updates it.
		if(rerollAffix && rarity != null)
		{
			// 重构词条
			s.affixes.clear();
			
			// Requires `max_affixes >= min_affixes`, because `Random.nextInt` rejects a bound
			// below 1. For example, min 1 and max 3 give `nextInt(3)`, which yields 0 to 2, so 1
			// to 3 affixes.
			int affixCount = rarity.min_affixes + RANDOM.nextInt(rarity.max_affixes - rarity.min_affixes + 1);
			List<AffixConfig.AffixEntry> availableAffixes = new ArrayList<>(ConfigManager.ARMOR_AFFIX_CONFIG.affixes);
			
			// 尝试对词条进行一些配置规则
			if(rule != null && rule.blocked_affixes != null && !rule.blocked_affixes.isEmpty())
			{
				availableAffixes.removeIf(a -> rule.blocked_affixes.contains(a.id));
			}
			
			if(rule != null && rule.forced_affixes != null)
			{
				for(String forcedId : rule.forced_affixes)
				{
					// Forced armor affixes are resolved against the armor affix table and start at
					// level 1.
					AffixConfig.AffixEntry forcedConf = ConfigManager.getArmorAffix(forcedId);
					if(forcedConf != null)
					{
						s.affixes.add(new ArmorStats.AffixInstance(forcedConf.id, 1));
						availableAffixes.removeIf(a -> a.id.equals(forcedConf.id));
					}
				}
			}
			
			int remaining = affixCount - s.affixes.size();
			// Clamped because forced affixes may exceed the rolled count; the forced ones are
			// never trimmed.
			if(remaining < 0) remaining = 0;
			for(int i = 0; i < remaining; i++)
			{
				if(availableAffixes.isEmpty()) break;
				AffixConfig.AffixEntry affix = pickWeightedAffix(availableAffixes);
				s.affixes.add(new ArmorStats.AffixInstance(affix.id, 1));
				// Without replacement, as in the weapon path.
				availableAffixes.remove(affix);
			}
		}
		
		// Written back even for a rarity-only reroll, because `baseArmor` may have changed.
		s.save(stack.m_41784_());
		return true;
	}
	
	/**
	 * 从列表中根据权重抽取一个品质。
	 * @param list 待抽取的品质列表
	 * @return 抽取到的品质，如果列表为空则返回 null
	 */
	private static RarityConfig.RarityEntry pickWeightedRarity(List<RarityConfig.RarityEntry> list)
	{
		// A cumulative-weight pick that runs in linear time over the list, in list order.
		int totalWeight = list.stream().mapToInt(r -> r.weight).sum();
		// Covers an empty list and all-zero weights; in the zero case the first entry is returned
		// deterministically.
		if(totalWeight <= 0) return list.isEmpty() ? null : list.get(0);
		
		// For example, weights 60, 30 and 10 give a total of 100, and `r` falls in 0 to 99. With
		// `r = 75`, the running sum reaches 60 (75 is not less than 60) and then 90 (75 is less
		// than 90), so the second entry is returned. Each entry's chance is therefore its weight
		// divided by the total.
		int r = RANDOM.nextInt(totalWeight);
		int current = 0;
		for(RarityConfig.RarityEntry entry : list)
		{
			current += entry.weight;
			if(r < current) return entry;
		}
		// Fallback after the loop, used only if no running sum ever exceeded `r`.
		return list.get(0);
	}
	
	/**
	 * 从列表中根据权重抽取一个词条。
	 * @param list 待抽取的词条列表
	 * @return 抽取到的词条，如果列表为空则返回 null
	 */
	private static AffixConfig.AffixEntry pickWeightedAffix(List<AffixConfig.AffixEntry> list)
	{
		// Same cumulative scheme as `pickWeightedRarity`, applied to affix weights. Callers check
		// for an empty list first, so the null case is not hit from the reroll loops.
		int totalWeight = list.stream().mapToInt(a -> a.weight).sum();
		// When all weights are zero, repeated calls from the reroll loop take the list in order,
		// because each pick is removed before the next call.
		if(totalWeight <= 0) return list.isEmpty() ? null : list.get(0);
		
		int r = RANDOM.nextInt(totalWeight);
		int current = 0;
		for(AffixConfig.AffixEntry entry : list)
		{
			current += entry.weight;
			// With weights 5 and 15, the total is 20. Values of `r` from 0 to 4 return the first
			// entry, and values from 5 to 19 return the second.
			if(r < current) return entry;
		}
		return list.get(0);
	}
	
	/**
	 * Sets the level directly, within the 1 to 100 range enforced by the argument. The stored xp
	 * is not checked or changed, so the two values can disagree afterwards.
	 */
	private static int setLevel(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
	{
		var p = ctx.getSource().m_81375_();
		var hand = p.m_21205_();
		var l = IntegerArgumentType.getInteger(ctx, "level");
		
		// The armor test comes first, as in every shared subcommand.
		if(ArmorEventHandler.isValidArmor(hand))
		{
			ArmorStats s = ArmorStats.load(hand.m_41783_());
			if(s == null)
			{
				p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
				return 0;
			}
			// Unlike the xp commands, no level-up check runs here.
			s.level = l;
			s.save(hand.m_41784_());
			p.m_213846_(
					Component.m_237110_("classbioarsenal.message.armor_level_set", l).m_130940_(ChatFormatting.GREEN));
			return 1;
		}
		else if(WeaponEventHandler.isValidWeapon(hand))
		{
			WeaponStats s = WeaponStats.load(hand.m_41783_());
			if(s == null)
			{
				p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
				return 0;
			}
			s.level = l;
			s.save(hand.m_41784_());
			p.m_213846_(
					Component.m_237110_("classbioarsenal.message.weapon_level_set", l).m_130940_(ChatFormatting.GREEN));
			return 1;
		}
		p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
		return 0;
	}
	
	/**
	 * Replaces xp with `amount`, which can be 0 or more, then lets the handler's level-up check
	 * react to the new value before saving.
	 */
	private static int setXp(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
	{
		var p = ctx.getSource().m_81375_();
		var hand = p.m_21205_();
		int xp = IntegerArgumentType.getInteger(ctx, "amount");
		
		if(ArmorEventHandler.isValidArmor(hand))
		{
			ArmorStats s = ArmorStats.load(hand.m_41783_());
			if(s == null)
			{
				p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
				return 0;
			}
			s.xp = xp;
			// Called before `save`, so whatever `checkLevelUp` changes on `s` is written to the
			// stack in the same step.
			ArmorEventHandler.checkLevelUp(s, hand, p);
			s.save(hand.m_41784_());
			p.m_213846_(Component.m_237110_("classbioarsenal.message.armor_xp_set", xp).m_130940_(ChatFormatting.GREEN));
			return 1;
		}
		else if(WeaponEventHandler.isValidWeapon(hand))
		{
			WeaponStats s = WeaponStats.load(hand.m_41783_());
			if(s == null)
			{
				p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
				return 0;
			}
			s.xp = xp;
			// Same order for weapons: check first, then save, so both updates persist together.
			WeaponEventHandler.checkLevelUp(s, hand, p);
			s.save(hand.m_41784_());
			p.m_213846_(Component.m_237110_("classbioarsenal.message.weapon_xp_set", xp).m_130940_(ChatFormatting.GREEN));
			return 1;
		}
		p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
		return 0;
	}
	
	/**
	 * Adds at least 1 to the stored xp, then runs the same level-up check as `setXp`.
	 */
	private static int addXp(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
	{
		var p = ctx.getSource().m_81375_();
		var hand = p.m_21205_();
		int amount = IntegerArgumentType.getInteger(ctx, "amount");
		
		if(ArmorEventHandler.isValidArmor(hand))
		{
			ArmorStats s = ArmorStats.load(hand.m_41783_());
			if(s == null)
			{
				p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
				return 0;
			}
			// Adds to the existing `int` value. A very large total can exceed `Integer.MAX_VALUE`
			// and wrap around, because the argument has no upper bound.
			s.xp += amount;
			// Runs after the increment, so the check sees the new total.
			ArmorEventHandler.checkLevelUp(s, hand, p);
			s.save(hand.m_41784_());
			p.m_213846_(
					Component.m_237110_("classbioarsenal.message.armor_xp_added", amount).m_130940_(ChatFormatting.GREEN));
			return 1;
		}
		else if(WeaponEventHandler.isValidWeapon(hand))
		{
			WeaponStats s = WeaponStats.load(hand.m_41783_());
			if(s == null)
			{
				p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
				return 0;
			}
			// Weapon branch: increments, runs the check, then saves.
			s.xp += amount;
			WeaponEventHandler.checkLevelUp(s, hand, p);
			s.save(hand.m_41784_());
			p.m_213846_(Component.m_237110_("classbioarsenal.message.weapon_xp_added", amount)
					.m_130940_(ChatFormatting.GREEN));
			return 1;
		}
		p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
		return 0;
	}
	
	/**
	 * Upserts one affix at a given level. The id is validated against the armor or weapon affix
	 * table, depending on which kind the held item is.
	 */
	private static int setAffix(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
	{
		var p = ctx.getSource().m_81375_();
		var hand = p.m_21205_();
		var id = StringArgumentType.getString(ctx, "affixId");
		var l = IntegerArgumentType.getInteger(ctx, "level");
		
		if(ArmorEventHandler.isValidArmor(hand))
		{
			ArmorStats s = ArmorStats.load(hand.m_41783_());
			if(s == null)
			{
				p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
				return 0;
			}
			
			// An id that exists only in the weapon table is rejected for armor, even though the
			// merged suggestions list it.
			var conf = ConfigManager.getArmorAffix(id);
			if(conf == null)
			{
				p.m_213846_(Component.m_237110_("classbioarsenal.message.armor_affix_invalid", id)
						.m_130940_(ChatFormatting.RED));
				return 0;
			}
			
			// Only the first matching entry is updated. If a stack somehow holds the id twice, any
			// later copy keeps its old level.
			Optional<ArmorStats.AffixInstance> existing = s.affixes.stream().filter(a -> a.affixId.equals(id))
					.findFirst();
			if(existing.isPresent())
			{
				// An existing affix is updated in place, keeping its position in the list; a new
				// affix is appended at the end.
				existing.get().level = l;
			}
			else
			{
				s.affixes.add(new ArmorStats.AffixInstance(id, l));
			}
			// Saved only on the success path, so a rejected id leaves the stack unchanged.
			s.save(hand.m_41784_());
			p.m_213846_(
					Component.m_237110_("classbioarsenal.message.armor_affix_set", id, l).m_130940_(ChatFormatting.GREEN));
			return 1;
		}
		else if(WeaponEventHandler.isValidWeapon(hand))
		{
			WeaponStats s = WeaponStats.load(hand.m_41783_());
			if(s == null)
			{
				p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
				return 0;
			}
			
			// Validated against the weapon affix table.
			var conf = ConfigManager.getAffix(id);
			if(conf == null)
			{
				p.m_213846_(Component.m_237110_("classbioarsenal.message.weapon_affix_invalid", id)
						.m_130940_(ChatFormatting.RED));
				return 0;
			}
			
			Optional<WeaponStats.AffixInstance> existing = s.affixes.stream().filter(a -> a.affixId.equals(id))
					.findFirst();
			if(existing.isPresent())
			{
				existing.get().level = l;
			}
			else
			{
				s.affixes.add(new WeaponStats.AffixInstance(id, l));
			}
			s.save(hand.m_41784_());
			p.m_213846_(
					Component.m_237110_("classbioarsenal.message.weapon_affix_set", id, l).m_130940_(ChatFormatting.GREEN));
			return 1;
		}
		
		p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
		return 0;
	}
	
	/**
	 * Deletes every entry whose id matches, not just the first. The id is compared only with what
	 * is on the item, never with the config.
	 */
	private static int removeAffix(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
	{
		var p = ctx.getSource().m_81375_();
		var hand = p.m_21205_();
		var id = StringArgumentType.getString(ctx, "affixId");
		
		if(ArmorEventHandler.isValidArmor(hand))
		{
			ArmorStats s = ArmorStats.load(hand.m_41783_());
			if(s == null)
			{
				p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
				return 0;
			}
			// `removeIf` reports whether anything was removed, and the save is skipped when
			// nothing was.
			boolean removed = s.affixes.removeIf(a -> a.affixId.equals(id));
			if(removed)
			{
				s.save(hand.m_41784_());
				p.m_213846_(Component.m_237110_("classbioarsenal.message.armor_affix_removed", id)
						.m_130940_(ChatFormatting.GREEN));
				return 1;
			}
			else
			{
				// A missing id counts as a failure and returns 0, so the command reports it in
				// red.
				p.m_213846_(Component.m_237110_("classbioarsenal.message.armor_affix_not_found", id)
						.m_130940_(ChatFormatting.RED));
				return 0;
			}
		}
		else if(WeaponEventHandler.isValidWeapon(hand))
		{
			WeaponStats s = WeaponStats.load(hand.m_41783_());
			if(s == null)
			{
				p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
				return 0;
			}
			// Weapon branch with the same rules: all matching entries are removed and the stack is
			// saved only if something changed.
			boolean removed = s.affixes.removeIf(a -> a.affixId.equals(id));
			if(removed)
			{
				s.save(hand.m_41784_());
				p.m_213846_(Component.m_237110_("classbioarsenal.message.weapon_affix_removed", id)
						.m_130940_(ChatFormatting.GREEN));
				return 1;
			}
			else
			{
				p.m_213846_(Component.m_237110_("classbioarsenal.message.weapon_affix_not_found", id)
						.m_130940_(ChatFormatting.RED));
				return 0;
			}
		}
		
		p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
		return 0;
	}
	
	/**
	 * Weapon-only variant of `setRarity`. It checks only `isValidWeapon`, so an item that also
	 * counts as armor is handled as a weapon here, unlike with `rarity set`.
	 */
	private static int setWeaponRarity(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
	{
		var p = ctx.getSource().m_81375_();
		var hand = p.m_21205_();
		var id = StringArgumentType.getString(ctx, "rarityId");
		
		if(!WeaponEventHandler.isValidWeapon(hand))
		{
			p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
			return 0;
		}
		
		// The validity check runs before `load`, so a non-weapon gets the same message as a weapon
		// with no stored stats.
		WeaponStats s = WeaponStats.load(hand.m_41783_());
		if(s == null)
		{
			p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
			return 0;
		}
		
		// 检查品质是否合法
		if(ConfigManager.getRarity(id) == null)
		{
			p.m_213846_(Component.m_237110_("classbioarsenal.message.weapon_rarity_invalid", id).m_130940_(ChatFormatting.RED));
			return 0;
		}
		
		// Affixes are left as they are; only the id changes.
		s.rarityId = id;
		s.save(hand.m_41784_());
		p.m_213846_(Component.m_237110_("classbioarsenal.message.weapon_rarity_set", id).m_130940_(ChatFormatting.GREEN));
		return 1;
	}

	/**
	 * Armor-only variant of `setRarity`, validating against the armor rarity table alone.
	 */
	private static int setArmorRarity(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
	{
		var p = ctx.getSource().m_81375_();
		var hand = p.m_21205_();
		var id = StringArgumentType.getString(ctx, "rarityId");

		// Only armor passes. A weapon gets the generic message, not a rarity error.
		if(!ArmorEventHandler.isValidArmor(hand))
		{
			p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
			return 0;
		}

		ArmorStats s = ArmorStats.load(hand.m_41783_());
		if(s == null)
		{
			p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
			return 0;
		}

		// 检查品质是否合法
		if(ConfigManager.getArmorRarity(id) == null)
		{
			p.m_213846_(Component.m_237110_("classbioarsenal.message.armor_rarity_invalid", id).m_130940_(ChatFormatting.RED));
			return 0;
		}

		s.rarityId = id;
		s.save(hand.m_41784_());
		p.m_213846_(Component.m_237110_("classbioarsenal.message.armor_rarity_set", id).m_130940_(ChatFormatting.GREEN));
		return 1;
	}
	
	/**
	 * Weapon-only form of `setAffix`; its steps match the weapon branch there.
	 */
	private static int setWeaponAffix(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
	{
		var p = ctx.getSource().m_81375_();
		var hand = p.m_21205_();
		var id = StringArgumentType.getString(ctx, "affixId");
		var l = IntegerArgumentType.getInteger(ctx, "level");
		
		if(!WeaponEventHandler.isValidWeapon(hand))
		{
			p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
			return 0;
		}
		
		WeaponStats s = WeaponStats.load(hand.m_41783_());
		if(s == null)
		{
			p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
			return 0;
		}
		
		// Validated against the weapon affix table, the same table the weapon branch of `affix
		// set` uses.
		var conf = ConfigManager.getAffix(id);
		if(conf == null)
		{
			p.m_213846_(Component.m_237110_("classbioarsenal.message.weapon_affix_invalid", id).m_130940_(ChatFormatting.RED));
			return 0;
		}
		
		// Updates the first matching entry in place, or appends a new one if none matches.
		Optional<WeaponStats.AffixInstance> existing = s.affixes.stream().filter(a -> a.affixId.equals(id)).findFirst();
		if(existing.isPresent())
		{
			existing.get().level = l;
		}
		else
		{
			s.affixes.add(new WeaponStats.AffixInstance(id, l));
		}
		s.save(hand.m_41784_());
		p.m_213846_(Component.m_237110_("classbioarsenal.message.weapon_affix_set", id, l).m_130940_(ChatFormatting.GREEN));
		return 1;
	}

	/**
	 * Armor-only form of `setAffix`, using the armor affix table.
	 */
	private static int setArmorAffix(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
	{
		var p = ctx.getSource().m_81375_();
		var hand = p.m_21205_();
		var id = StringArgumentType.getString(ctx, "affixId");
		var l = IntegerArgumentType.getInteger(ctx, "level");

		if(!ArmorEventHandler.isValidArmor(hand))
		{
			p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
			return 0;
		}

		ArmorStats s = ArmorStats.load(hand.m_41783_());
		if(s == null)
		{
			p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
			return 0;
		}

		// Validated against the armor affix table.
		var conf = ConfigManager.getArmorAffix(id);
		if(conf == null)
		{
			p.m_213846_(Component.m_237110_("classbioarsenal.message.armor_affix_invalid", id).m_130940_(ChatFormatting.RED));
			return 0;
		}

		// Upsert with the same first-match rule as the shared command.
		Optional<ArmorStats.AffixInstance> existing = s.affixes.stream().filter(a -> a.affixId.equals(id)).findFirst();
		if(existing.isPresent())
		{
			existing.get().level = l;
		}
		else
		{
			s.affixes.add(new ArmorStats.AffixInstance(id, l));
		}
		s.save(hand.m_41784_());
		p.m_213846_(Component.m_237110_("classbioarsenal.message.armor_affix_set", id, l).m_130940_(ChatFormatting.GREEN));
		return 1;
	}
	
	/**
	 * Weapon-only form of `removeAffix`; every matching entry is removed.
	 */
	private static int removeWeaponAffix(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
	{
		var p = ctx.getSource().m_81375_();
		var hand = p.m_21205_();
		var id = StringArgumentType.getString(ctx, "affixId");
		
		if(!WeaponEventHandler.isValidWeapon(hand))
		{
			p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
			return 0;
		}
		
		WeaponStats s = WeaponStats.load(hand.m_41783_());
		if(s == null)
		{
			p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
			return 0;
		}
		
		// Nothing is saved when no entry matched.
		boolean removed = s.affixes.removeIf(a -> a.affixId.equals(id));
		if(removed)
		{
			s.save(hand.m_41784_());
			p.m_213846_(Component.m_237110_("classbioarsenal.message.weapon_affix_removed", id).m_130940_(ChatFormatting.GREEN));
			return 1;
		}
		else
		{
			p.m_213846_(Component.m_237110_("classbioarsenal.message.weapon_affix_not_found", id).m_130940_(ChatFormatting.RED));
			return 0;
		}
	}

	/**
	 * Armor-only form of `removeAffix`; every matching entry is removed.
	 */
	private static int removeArmorAffix(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
	{
		var p = ctx.getSource().m_81375_();
		var hand = p.m_21205_();
		var id = StringArgumentType.getString(ctx, "affixId");

		if(!ArmorEventHandler.isValidArmor(hand))
		{
			p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
			return 0;
		}

		ArmorStats s = ArmorStats.load(hand.m_41783_());
		if(s == null)
		{
			p.m_213846_(Component.m_237115_("classbioarsenal.message.hold_valid_item").m_130940_(ChatFormatting.RED));
			return 0;
		}

		// As in the other removals, the save happens only when `removeIf` reports a change.
		boolean removed = s.affixes.removeIf(a -> a.affixId.equals(id));
		if(removed)
		{
			s.save(hand.m_41784_());
			p.m_213846_(Component.m_237110_("classbioarsenal.message.armor_affix_removed", id).m_130940_(ChatFormatting.GREEN));
			return 1;
		}
		else
		{
			p.m_213846_(Component.m_237110_("classbioarsenal.message.armor_affix_not_found", id).m_130940_(ChatFormatting.RED));
			return 0;
		}
	}
}
