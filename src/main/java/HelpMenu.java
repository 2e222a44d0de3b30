/*
 * Shows a list of four help topics for the running game and answers its commands. Picking a topic
 * fills one shared alert with that topic's title and with the matching entry from the race or ring
 * text table, chosen by the owner's class, and then shows it. The back command hands control to
 * owner.restoreScreen(). The alert is built once in the constructor and reused for every topic.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/* 列出各类游戏说明的菜单 */
final class HelpMenu extends List implements CommandListener {
	/**
	 * The owner restores the previous screen, supplies the Display for the alert, and its class
	 * decides which text table is used.
	 */
	private final BaseMIDlet owner;
	private final Command backCommand;
	private final Alert infoAlert;

	/**
	 * Indexes into titles, raceBodyTexts and ringBodyTexts must line up; the constructor appends
	 * exactly four titles.
	 */
	private static final String[] titles = { "游戏介绍", "使用规则", "操作说明", "关于" };
	private static final String[] raceBodyTexts = {
		"你想用一个手机和你钟爱的人一起玩游戏吗？我们的移动情人系列二合一给了你两个这样的机会，当你和你所爱的人紧紧地凑在一起快乐的玩我们的游戏时，是不是也让你们的关系更近了一步呢！ \n" +
		"本游戏需要看双方谁拿捏跨栏的时间更准确。不过男士也不要太逞强了，还是要让着些女士的，否则不但女朋友生气你自己玩这么一个双人游戏岂不是也很无聊，呵呵。",
		"本游戏是看谁最快到达终点，按确认键起跳，跨过栏杆否则会摔倒影响速度，采取3局2胜制。",
		"游戏外左上功能键：确认\n游戏外右上功能键：返回\n游戏中左上功能键：返回主菜单\n游戏中数字键4：玩家1确认功能键\n游戏中数字键6：玩家2确认功能键",
		"游戏发行商：示例发行社\n" +
		"游戏开发商：样例制作组\n" +
		"客服电话和E-mail：\n" +
		"000-00000000\n" +
		"support@publisher.example"
	};
	private static final String[] ringBodyTexts = {
		"你想用一个手机和你钟爱的人一起玩游戏吗？我们的移动情人系列二合一给了你两个这样的机会，当你和你所爱的人紧紧地凑在一起快乐的玩我们的游戏时，是不是也让你们的关系更近了一步呢！ \n" +
		"本游戏看双方谁估计丘比特之箭下落的位置更准确，最终胜利者会有一颗红心的大奖赏呢！不过男士也不要太逞强了，还是要让着些女士的，否则不但女朋友生气你自己玩这么一个双人游戏岂不是也很无聊，呵呵。",
		"本游戏是看谁能用丘比特之箭将钻戒射到对方区域，必须赢满7局才可，注意当双方的红心总数达到7颗的时候胜方赢1局的话会消掉败方1局的胜利成果。",
		"游戏外左上功能键：确认\n游戏外右上功能键：返回\n游戏中左上功能键：返回主菜单\n游戏中数字键4：玩家1确认功能键\n游戏中数字键6：玩家2确认功能键",
		"游戏发行商：示例发行社\n" +
		"游戏开发商：样例制作组\n" +
		"客服电话和E-mail：\n" +
		"000-00000000\n" +
		"support@publisher.example"
	};

	/* 创建新菜单，并保存对正在执行菜单程序的MIDlet的引用 */
	HelpMenu(BaseMIDlet owner) {
		// IMPLICIT means selecting an item delivers List.SELECT_COMMAND to commandAction, which
		// falls into the else branch.
		super("游戏说明", List.IMPLICIT);
		this.owner = owner;

		backCommand = new Command("返回", Command.BACK, 1);

		for (int i = 0; i < titles.length; i++) {
			append(titles[i], null);
		}

		addCommand(backCommand);
		setCommandListener(this);

		infoAlert = new Alert("", "", null, AlertType.INFO);
		// With a FOREVER timeout the alert stays up until the user dismisses it, after which the
		// Display returns to this list.
		infoAlert.setTimeout(Alert.FOREVER);
	}

	public void commandAction(Command c, Displayable s) {
		if (c == backCommand) {
			owner.restoreScreen();
		} else {
			// The one selected index addresses all three arrays, so with four items it runs from 0
			// to 3 in each.
			infoAlert.setTitle(titles[getSelectedIndex()]);
			// Only a RaceMIDlet owner gets raceBodyTexts; any other BaseMIDlet gets ringBodyTexts.
			if (owner instanceof RaceMIDlet) {
				infoAlert.setString(raceBodyTexts[getSelectedIndex()]);
			} else {
				infoAlert.setString(ringBodyTexts[getSelectedIndex()]);
			}
			Display.getDisplay(owner).setCurrent(infoAlert);
		}
	}
}
