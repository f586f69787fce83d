/*
 * Routes each message from a Flutter BasicMessageChannel to one of the static VideoPlayerApi
 * handlers, handleMessage0 to handleMessage18. The handler is chosen by an index fixed at
 * construction, so a channel that registers an instance always reaches the same API method. The
 * chosen handler gets the API object, the raw message and the reply to answer on.
 */
package io.flutter.plugins.g_videoplayer;

import io.flutter.plugin.common.BasicMessageChannel;

// --- VideoPlayerApi消息处理器 ---
public final class VideoPlayerMessageHandler implements BasicMessageChannel.MessageHandler {
	/**
	 * Selects the handler: 0 to 17 go to handleMessage0 to handleMessage17, and every other value,
	 * including 18, negatives and larger numbers, goes to handleMessage18.
	 */
	public final int switching_field;
	public final Messages.VideoPlayerApi api;
	public VideoPlayerMessageHandler(
			Messages.VideoPlayerApi api,
			int switching_field) {
		this.switching_field = switching_field;
		this.api = api;
	}
	
	@Override
	public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
		// Each case breaks after its call, so exactly one handler runs per message.
		switch (switching_field) {
			case 0:
				Messages.VideoPlayerApi.handleMessage0(api, message, reply);
				break;
			case 1:
				Messages.VideoPlayerApi.handleMessage1(api, message, reply);
				break;
			case 2:
				Messages.VideoPlayerApi.handleMessage2(api, message, reply);
				break;
			case 3:
				Messages.VideoPlayerApi.handleMessage3(api, message, reply);
				break;
			case 4:
				Messages.VideoPlayerApi.handleMessage4(api, message, reply);
				break;
			case 5:
				Messages.VideoPlayerApi.handleMessage5(api, message, reply);
				break;
			case 6:
				Messages.VideoPlayerApi.handleMessage6(api, message, reply);
				break;
			case 7:
				Messages.VideoPlayerApi.handleMessage7(api, message, reply);
				break;
			case 8:
				Messages.VideoPlayerApi.handleMessage8(api, message, reply);
				break;
			case 9:
				Messages.VideoPlayerApi.handleMessage9(api, message, reply);
				break;
			case 10:
				Messages.VideoPlayerApi.handleMessage10(api, message, reply);
				break;
			case 11:
				Messages.VideoPlayerApi.handleMessage11(api, message, reply);
				break;
			case 12:
				Messages.VideoPlayerApi.handleMessage12(api, message, reply);
				break;
			case 13:
				Messages.VideoPlayerApi.handleMessage13(api, message, reply);
				break;
			case 14:
				Messages.VideoPlayerApi.handleMessage14(api, message, reply);
				break;
			case 15:
				Messages.VideoPlayerApi.handleMessage15(api, message, reply);
				break;
			case 16:
				Messages.VideoPlayerApi.handleMessage16(api, message, reply);
				break;
			case 17:
				Messages.VideoPlayerApi.handleMessage17(api, message, reply);
				break;
			default:
				Messages.VideoPlayerApi.handleMessage18(api, message, reply);
		}
	}
}
