/*
 * Maps a numeric command id to a new command object that gets that id and the listener; an id with
 * no case returns null, so callers must check the result.
 */
package com.galmetia.smartclient.btservice.command;

public class BTCommandFactory {


    public static BaseCommand create(int commandId, BaseCommand.Listener listener) {
        BaseCommand command = null;
        switch (commandId) {
            case 161:
                command = new BTCommandWaitReply(commandId, listener);
                break;

            case 162:
                command = new ScooterInfoCommand(commandId, listener);
                break;

            // Both 160 and 163 build a SettingSyncCommand, which keeps whichever of the two ids
            // was passed in.
            case 160:
            case 163:
                command = new SettingSyncCommand(commandId, listener);
                break;
            case 190:
                command = new FotaCommand(commandId, listener);
                break;

            case 4099:
                command = new NotifyServerCommand(commandId, listener);
                break;

            case 196:
                command = new SecurityBoostCommand(commandId, listener);
                break;
            // This case builds a NaviSoundCommand with id 163 rather than the requested 65496.
            case 65496:
                command= new NaviSoundCommand(163,listener);
                break;
            case 216:
                command = new NaviSoundResetCommand(commandId,listener);
                  break;
            default:
                break;
        }
        return command;
    }
}
