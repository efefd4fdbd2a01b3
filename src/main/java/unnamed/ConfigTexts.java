/*
 * Holds the Chinese texts the screens show and the keywords of the text protocol, as public
 * instance fields with fixed starting values. Nothing here computes anything: each field is read
 * by name elsewhere, so editing a value changes what is shown or sent. The tests depend on many of
 * these strings exactly, such as the error and notice texts, the ranking titles and the frame
 * keywords, so a change here has to be matched there and on the server.
 */
package unnamed;

/**
 * The texts the screens show and the command names of the text protocol; the server's
 * commands are the keys CommandDispatcher dispatches on.
 */
public final class ConfigTexts {
    // Main menu, in the order buildMainMenu shows it
    public String loginMenuText = "登录游戏";
    public String profileMenuText = "个人资料";
    public String soundOffMenuText = "关闭声音";
    public String soundOnMenuText = "打开声音";
    public String rankingMenuText = "玩家排行";
    public String scoreMenuText = "积分记录";
    public String rulesMenuText = "游戏帮助";
    public String aboutMenuText = "关于游戏";

    // Soft keys and commands
    public String okLabel = "确定";
    public String exitLabel = "退出";
    /**
     * The tests submit the registration form by firing the command with this label.
     */
    public String registerText = "注册";
    public String backLabel = "返回";
    public String nextLabel = "进入";
    public String closeLabel = "说明";
    public String detailLabel = "详情";
    public String cancelLabel = "取消";
    /**
     * The tests fire this command on the score record list to open the selected entry's detail.
     */
    public String selectLabel = "查看";
    public String writeLabel = "自写";
    public String helpLinkText = "更多帮助";

    // Titles and waiting texts
    public String messageTitle = "消息";
    public String noticeTitle = "公告";
    public String rulesTitle = "游戏帮助";
    public String aboutTitle = "关于游戏";
    public String tipTitle = "提示";
    public String roomTitle = "房间";
    public String enterFailedText = "进入失败,请重新选择";
    public String loginWaitText = "正在登录,请稍候...";
    public String scoreWaitText = "正在查询,请稍候...";
    public String rankWaitText = "正在读取排行,请稍候...";
    public String roomWaitText = "正在进入房间...";
    public String detailWaitText = "正在读取详情...";
    public String missingInputText = "请先登录游戏!";
    public String loginErrorText = "无法连接服务器,请稍后再试!";
    /**
     * The tests expect this text once the server stops after login, while the unsent room frame
     * stays queued.
     */
    public String networkErrorText = "网络连接中断,请检查网络设置!";

    // Error codes
    public String errorTitle = "错误";
    /**
     * Each name carries the number of the code it stands for; codes 3 and 5 have no text of their
     * own here.
     */
    public String errorCode1Text = "蛙号不存在";
    /**
     * The tests expect a wrong password to show this text under errorTitle.
     */
    public String errorCode2Text = "密码错误";
    public String errorCode4Text = "该用户已经登录";
    public String errorCode6Text = "服务器人数已满";
    public String errorCode7Text = "版本过低,请下载新版本";
    public String errorCode8Text = "注册失败";
    public String maintenanceText = "系统维护中";
    public String retryLaterText = "请稍后再试";
    public String defaultErrorText = "登录失败";
    public String seatTakenText = "座位已被占用";
    public String otherSeatText = "请选择其他座位";
    public String alertPrefix = "错误代码:";

    // Rooms and tables
    public String logoutText = "退出登录";
    public String leaveText = "离开";
    public String sitText = "坐下";
    public String startText = "开始";

    // Rankings
    public String wealthRankText = "财富排行";
    /**
     * Together with wealthRankText, these are the titles of the four rankings the tests open in
     * turn; each is drawn on a line of its own.
     */
    public String winRankText = "胜局排行";
    public String todayRankText = "今日排行";
    public String weekRankText = "本周排行";
    public String rankTitleDefault = "排行榜";
    public String rankColumnTitle = "名次";
    public String nameColumnTitle = "玩家";
    public String scoreColumnTitle = "积分";
    public String altScoreColumnTitle = "胜局";
    /**
     * The tests find this text in a ranking's lines after a six-hex-digit prefix and a bar, and
     * only in the wealth ranking for a new account.
     */
    public String myRankTitle = "我的排名";
    public String emptyRankText = "暂无排行";
    /**
     * Twelve level names, numbered 1 to 12; nothing in this class says which score selects which.
     */
    public String rankLevel1Name = "乞丐";
    public String rankLevel2Name = "佃农";
    public String rankLevel3Name = "贫农";
    public String rankLevel4Name = "中农";
    public String rankLevel5Name = "富农";
    public String rankLevel6Name = "掌柜";
    public String rankLevel7Name = "商人";
    public String rankLevel8Name = "小财主";
    public String rankLevel9Name = "大财主";
    public String rankLevel10Name = "绅士";
    public String rankLevel11Name = "小地主";
    public String rankLevel12Name = "地主王";

    // Score list and its detail
    public String listTitle = "积分记录";
    public String emptyText = "暂无记录";
    public String detailTitle = "详细信息";
    /**
     * The tests find this label directly followed by the entry's text, as "内容:注册赠送", and
     * detailTypeLabel followed by the amount, as "类型:+1000".
     */
    public String detailTextLabel = "内容:";
    public String detailTitleLabel = "标题:";
    public String detailTypeLabel = "类型:";
    public String detailExtraLabel = "说明:";

    // Profile
    public String nameItem = "修改昵称";
    public String headItem = "选择头像";
    public String genderItem = "选择性别";
    public String accountItem = "帐号信息";
    public String nameFieldLabel = "昵称:";
    public String sexMaleLabel = "男";
    public String sexFemaleLabel = "女";
    /**
     * The account page draws this label followed directly by the password, so the tests look for
     * "你的密码：pw9".
     */
    public String passwordLabel = "你的密码：";
    public String changePasswordHint = "请牢记你的蛙号和密码";
    /**
     * In the tests an empty name and a six-character name both get the error title, while "小明"
     * gets savedTitle.
     */
    public String invalidMessage = "昵称为1-5个汉字或1-10个字母数字";
    public String savedTitle = "成功";
    public String savedMessage = "昵称已修改";

    // Game
    public String playText = "出牌";
    public String passText = "不出";
    public String menuText = "选项";
    public String closeText = "关闭";
    public String quitText = "退出";
    public String returnText = "继续";
    public String chatText = "聊天";
    public String statsText = "玩家信息";
    /**
     * Drawn as a line of its own once the bidding ends, followed by bidText and landlordText, each
     * with a colon and its value, e.g. "叫分:1" and "地主:我" after the player bids 1.
     */
    public String bottomCardsText = "底牌";
    /**
     * Once sound is turned off, the in-game menu row shows this text.
     */
    public String soundOnText = "打开声音";
    public String soundOffText = "关闭声音";
    public String exitText = "退出游戏";
    public String nameText = "昵称";
    public String scoreText = "积分";
    public String gamesText = "局数";
    public String winRateText = "胜率";
    public String myStatsTitle = "我的信息";
    public String leftStatsTitle = "上家信息";
    public String rightStatsTitle = "下家信息";
    public String resultTitle = "本局得分";
    public String outcomeTitle = "本局结果";
    public String playerHeader = "玩家";
    public String roundScoreHeader = "得分";
    public String totalScoreHeader = "总分";
    public String outcomeHeader = "胜负";
    public String meText = "我";
    public String leftPlayerText = "上家";
    public String rightPlayerText = "下家";
    public String winText = "胜";
    public String loseText = "负";
    public String bidText = "叫分";
    public String landlordText = "地主";
    /**
     * Seven phrases, numbered 0 to 6; nothing in this class picks among them.
     */
    public String passPhrase0 = "不要";
    public String passPhrase1 = "要不起";
    public String passPhrase2 = "过";
    public String passPhrase3 = "你先走";
    public String passPhrase4 = "让你一手";
    public String passPhrase5 = "没有大牌";
    public String passPhrase6 = "下回再说";

    // Chat
    public String chatTitle = "聊天";
    /**
     * Six presets, numbered from 1; after a free text is written, the tests find seven chat
     * entries with that text first.
     */
    public String presetChat1 = "快点吧,我等得花都谢了";
    public String presetChat2 = "大家好,很高兴见到各位";
    public String presetChat3 = "你的牌打得太好了";
    public String presetChat4 = "和你合作真是太愉快了";
    public String presetChat5 = "又断线了,网络怎么这么差";
    public String presetChat6 = "不要走,决战到天亮";

    // Commands the client sends
    public String loginCommand = "login";
    /**
     * A frame is the keyword, a colon, comma-separated fields and a semicolon, as in the tests'
     * "room:<id>,1;" for room 1.
     */
    public String roomCommand = "room";
    public String logoutCommand = "logout";
    public String hallCommand = "hall";
    public String sitCommand = "sit";
    public String startCommand = "start";
    public String leaveCommand = "leave";
    public String standCommand = "stand";
    public String readyCommand = "ready";
    public String bidCommand = "bid";
    public String playCommand = "play";
    /**
     * Chat text travels as backslash-u escapes of each character, and other players receive it as
     * "said:<sender id>,<escaped text>;".
     */
    public String chatCommand = "chat";
    public String queryCommand = "query";
    public String detailCommand = "detail";
    public String rankCommand = "rank";
    public String resultCommand = "result";
    public String introCommand = "intro";
    public String ackCommand = "ack";
    public String profileCommand = "profile";
    public String groupCommand = "group";
    public String answerCommand = "answer";

    // Commands the server sends
    public String calledCommand = "called";
    public String saidCommand = "said";
    public String promptCommand = "prompt";
    public String inRoomCommand = "inroom";
    public String dealCommand = "deal";
    public String playersCommand = "players";
    public String movedCommand = "moved";
    public String refreshCommand = "refresh";
    public String codeCommand = "code";
    public String scoreCommand = "score";
    public String entryCommand = "entry";
    public String listCommand = "list";
    public String pageCommand = "page";
    public String updateCommand = "update";
    /**
     * The tests hand "ranking:2,3,小明,a,500,4,小红,b,900,5;" straight to the loader and then find a
     * drawn line beginning "3    小明".
     */
    public String rankingCommand = "ranking";
    public String noticeCommand = "notice";
    public String tablesCommand = "tables";
    public String viewCommand = "view";
    /**
     * The second field of this frame, after splitting on colon and comma, is the player's id.
     */
    public String playerCommand = "player";
    public String roomsCommand = "rooms";
    public String slotsCommand = "slots";
}
