/*
 * Plays one audio resource from the JAR through a Player it owns. play closes any earlier player
 * and makes a fresh one, so each call reopens the resource and starts from the beginning; a failed
 * creation leaves no player and play returns silently. stop closes and drops the player, so the
 * next play builds a new one.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer
{
    private String resourcePath; // 音效在JAR中的路径
    private String mimeType;     // 音频格式（如 "audio/midi"）
    private Player player;       // 当前播放器实例

    // 创建音效对象：传入资源路径和格式
    public SoundPlayer(String resourcePath, String mimeType) {
        this.resourcePath = resourcePath;
        this.mimeType = mimeType;
    }

    // 创建新播放器，失败时返回null
    private Player createPlayer() {
        Player p = null;
        try {

          // With a path starting with "/", as playSound builds it, the lookup starts at the JAR
          // root.
          p=Manager.createPlayer("0".getClass().getResourceAsStream(resourcePath), mimeType);
          p.realize();
        } catch (MediaException e) {
         }catch(IOException e){
        }
        return p;
  }

    // 播放音乐：player!=null时自动关闭旧播放器
    public final void play(boolean loop) {
        // 先清理旧播放器
        if (player != null) {
            try {
				player.stop();// 停止播放
			} catch (MediaException e) {
                e.printStackTrace();
			}
            player.close(); // 释放资源
            player=null;
		}

                player = createPlayer();
                if (player == null) return; // 创建失败则不播放

                try {
                    if(loop) player.setLoopCount(-1); // -1表示循环播放
                    player.start();             // 开始播放
                }catch(MediaException mce){
                }
    }

public final void stop() {
        if (player == null) return; // 无播放器直接返回

        try {
            player.stop();
        } catch (MediaException e) { // 静默处理停止异常
        }

        // close runs even when stop threw, since that exception is caught above.
        player.close();
        player = null; // 释放资源，允许下次创建新播放器
    }
}
