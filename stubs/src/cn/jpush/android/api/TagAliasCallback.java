/* Stand-in for the JPush client's TagAliasCallback: told the result of setting an alias or tags (code 0 = set). */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
