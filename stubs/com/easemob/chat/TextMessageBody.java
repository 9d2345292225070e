// Stand-in for the EaseMob chat 2.x text body.
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
    final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
