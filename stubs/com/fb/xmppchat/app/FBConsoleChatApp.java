// Stand-in for com.fb.xmppchat.app.FBConsoleChatApp, an outside Facebook-chat helper library that
// no registry serves. MainActivity only constructs it, so it holds nothing.
package com.fb.xmppchat.app;

public class FBConsoleChatApp {
}
