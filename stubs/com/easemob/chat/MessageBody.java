// Stand-in for the EaseMob chat 2.x message body base.
package com.easemob.chat;

public abstract class MessageBody {
}
