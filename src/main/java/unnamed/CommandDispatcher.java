/*
 * Routes one server command, already split into a name and string arguments, to the matching
 * ScreenController method. The caller fills commandName and args and then calls dispatch().
 * dispatch() compares the name against the command words held in the app's config texts. Many
 * branches pass arguments straight through by position. Others first reshape them into sub-arrays,
 * or turn one of them into a flag.
 */
package unnamed;

public final class CommandDispatcher {


    public LandlordGame app;
    public ScreenController handler;
    public String commandName;
    public String[] args;


    /**
     * The handler is fetched once here. If app is null, both app and handler stay null and
     * dispatch() cannot be used.
     */
    public CommandDispatcher(final LandlordGame app) {
        
        this.bind(app);

    }


    private void bind(LandlordGame app) {
        
        this.app = app;
        
        if (this.app != null) {
            this.handler = this.app.getScreenController();
        }

    }
    
    
    /**
     * Preconditions are that commandName is non-null and that args has at least as many entries as
     * the matched branch reads. A name that matches no configured command is silently ignored.
     */
    public final void dispatch() {
        
        final String name = commandName;
        if (name.equals(app.getConfigTexts().calledCommand)) {
            handler.showBid(this.args[0], this.args[1], this.args[2]);
        } 
        else if (name.equals(app.getConfigTexts().saidCommand)) {
            handler.showChat(this.args[0], this.args[1]);
        } 
        else if (name.equals(app.getConfigTexts().promptCommand)) {
            handler.showPrompt(this.args[0], this.args[1], this.args[2], this.args[3], this.args[4], this.args[5], this.args[6], this.args[7], this.args[8], this.args[9], this.args[10]);
        } 
        else if (name.equals(app.getConfigTexts().inRoomCommand)) {
            handler.enterRoom(this.args[0], this.args[1], this.args[2]);
        } 
        else if (name.equals(app.getConfigTexts().dealCommand)) {
            handler.deal(this.args[0], this.args[1], this.args[2], this.args[3], this.args[4], this.args[5], this.args[6]);
        } 
        else if (name.equals(app.getConfigTexts().playersCommand)) {
            handler.seatPlayers(this.args[0], this.args[1], this.args[2], this.args[3], this.args[4], this.args[5], this.args[6], this.args[7], this.args[8], this.args[9], this.args[10], this.args[11]);
        } 
        else if (name.equals(app.getConfigTexts().movedCommand)) {
            // Only the exact lowercase string "true" sets the flag, so "TRUE" or "1" count as
            // false.
            boolean handEmpty = false;
            if ("true".equals(this.args[3])) {
                handEmpty = true;
            }
            handler.showMove(this.args[0], this.args[1], this.args[2], handEmpty);
        } 
        else if (name.equals(app.getConfigTexts().refreshCommand)) {
            handler.refreshScreen();
        } 
        else if (name.equals(app.getConfigTexts().codeCommand)) {
            handler.showErrorCode(this.args[0], this.args[1], this.args[2]);
        } 
        else if (name.equals(app.getConfigTexts().scoreCommand)) {
            handler.showScores(this.args[0], this.args[1], this.args[2], this.args[3], this.args[4], this.args[5], this.args[6], this.args[7], this.args[8], this.args[9], this.args[10], this.args[11]);
        } 
        else if (name.equals(app.getConfigTexts().entryCommand)) {
            handler.showScoreDetail(this.args[0], this.args[7], this.args[2], this.args[4], this.args[3], this.args[5], this.args[6]);
        } 
        else if (name.equals(app.getConfigTexts().listCommand)) {
            // rest stays null when the command carries just one argument. Otherwise it holds every
            // argument after the first, so args {a, b, c} gives rest {b, c}.
            String[] rest = null;
            if (this.args.length > 1) {
                rest = new String[args.length - 1];

                for (int i = 0; i < rest.length; ++i) {
                    rest[i] = this.args[i + 1];
                }
            }
            handler.showScoreList(this.args[0], rest);
        } 
        else if (name.equals(app.getConfigTexts().pageCommand)) {
            handler.showTextPage(this.args[0], this.args[1], this.args[9]);
        } 
        else if (name.equals(app.getConfigTexts().updateCommand)) {
            handler.reportResult(this.args[0], this.args[1], this.args[2]);
        } 
        else if (name.equals(app.getConfigTexts().rankingCommand)) {
            // args[0] is read as a count. When it is above zero, everything from index 2 on is
            // handed over as rest. When it is zero or negative, rest is null. A non-numeric count
            // throws NumberFormatException.
            String[] rest = null;
            if (Integer.parseInt(this.args[0]) > 0) {
                rest = new String[args.length - 2];

                for (int i = 0; i < rest.length; ++i) {
                    rest[i] = this.args[i + 2];
                }
            }
            handler.showRanking(this.args[0], this.args[1], rest);
        } 
        else if (name.equals(app.getConfigTexts().noticeCommand)) {
            handler.showNotice(this.args[0], this.args[1], this.args[2], this.args[3], this.args[4], this.args[5], this.args[6]);
        } 
        else if (name.equals(app.getConfigTexts().tablesCommand)) {
            // This branch needs at least two arguments, or the array length is negative. Exactly
            // two gives an empty rest.
            final String[] rest = new String[this.args.length - 2];
            System.arraycopy(this.args, 2, rest, 0, rest.length);
            handler.showTables(this.args[0], this.args[1], rest);
        } 
        else if (name.equals(app.getConfigTexts().viewCommand)) {
            handler.updateItem(this.args[0], this.args[1]);
        } 
        else if (name.equals(app.getConfigTexts().playerCommand)) {
            handler.applyPlayer(this.args[0], this.args[1], this.args[2], this.args[3], this.args[4], this.args[5], this.args[6], this.args[7], this.args[8], this.args[9], this.args[10], this.args[11], this.args[12], this.args[13], this.args[14], this.args[15], this.args[16], this.args[18], this.args[19]);
        } 
        else if (name.equals(app.getConfigTexts().roomsCommand)) {
            final String[] rest = new String[this.args.length - 1];
            System.arraycopy(this.args, 1, rest, 0, rest.length);
            handler.showRooms(this.args[0], rest);
        } 
        else if (name.equals(app.getConfigTexts().slotsCommand)) {
            // args[2] is a count. When it is positive, three blocks of 13 values are taken in turn
            // from indexes 3–15, 16–28 and 29–41, so 42 arguments are needed. When it is not
            // positive, the three arrays are still passed, but every entry is null.
            final String count = this.args[2];
            final String[] first = new String[13];
            final String[] second = new String[13];
            final String[] third = new String[13];
            if (Integer.parseInt(count) > 0) {
                for (int i = 0; i < first.length; ++i) {
                    first[i] = this.args[3 + i];
                }

                for (int i = 0; i < second.length; ++i) {
                    second[i] = this.args[3 + first.length + i];
                }

                for (int i = 0; i < third.length; ++i) {
                    third[i] = this.args[3 + first.length + second.length + i];
                }
            }
            handler.applySeatRecords(this.args[0], this.args[1], count, first, second, third);
        }

    }


}
