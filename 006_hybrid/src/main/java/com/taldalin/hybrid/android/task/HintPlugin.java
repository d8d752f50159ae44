/*
 * Keeps the task given at construction and passes each hint message on to it when the task is
 * present.
 */
package com.taldalin.hybrid.android.task;

/**
 * <h3>业务逻辑的提示插件</h3>
 * 以"hint"加入LogicService，业务逻辑调用hint.hint(msg)更新异步任务的进度提示；
 * 同步调用时没有任务，提示被忽略。
 */
public class HintPlugin {

	private GenericAsyncTask task = null;

	public HintPlugin(GenericAsyncTask task) {
		this.task = task;
	}

	public void hint(String message) {
		if(task != null) {
			task.hint(message);
		}
	}
}
