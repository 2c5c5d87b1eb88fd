/*
 * Pairs a Commands action with an untyped payload, so one object can carry a request such as a
 * login, a list refresh or a record selection. getCommandIndex turns the action into a fixed
 * integer code for callers that branch on numbers.
 */
package it.alo.mrmobile.dataclasses;

public class Command {

    /**
     * None is the value only until the constructor runs, and the constructor always replaces it
     * with its argument.
     */
    private Commands command = Commands.None;
    /**
     * The payload's type depends on the command, so callers have to cast it to what they expect.
     */
    private Object info;

    public Command(Commands comando, Object parametri) {
        command = comando;
        info = parametri;
    }

    // Enumerator
    public enum Commands {
        None,
        Login,
        Function,
        FunctionSilent,
        RefreshElenco,
        RefreshAndClearElenco,
        SelectRecord,
        SearchWithText,
        SearchWithTextBlank,
        OpenMenu,
        CloseMenu,
        SetFiltersOnMenu,
        ShowFileToSend,
        ExecuteAction,
        ShowInfo
    }

    // Metodi spartiacchi

    public int getCommandIndex() {
        int output = 0;
        if (command == Commands.None) {
            output = 0;
        }
        else if (command == Commands.Login) {
            output = 1;
        }
        else if (command == Commands.Function) {
            output = 2;
        }
        else if (command == Commands.RefreshElenco) {
            output = 3;
        }
        else if (command == Commands.RefreshAndClearElenco) {
            output = 4;
        }
        else if (command == Commands.SelectRecord) {
            output = 5;
        }
        else if (command == Commands.SearchWithText) {
            output = 6;
        }
        else if (command == Commands.SearchWithTextBlank) {
            output = 7;
        }
        else if (command == Commands.OpenMenu) {
            output = 8;
        }
        else if (command == Commands.CloseMenu) {
            output = 9;
        }
        else if (command == Commands.SetFiltersOnMenu) {
            output = 10;
        }
        else if (command == Commands.ExecuteAction) {
            output = 11;
        }
        else if (command == Commands.ShowInfo) {
            output = 12;
        }
        else if (command == Commands.FunctionSilent) {
            output = 13;
        }
        else if (command == Commands.ShowFileToSend) {
            output = 14;
        }
        else {
            output = 0;
        }
        return output;
    }

    // Getter and Setter
    public Commands getCommand() {
        return command;
    }

    public void setCommand(Commands command) {
        this.command = command;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }
}
