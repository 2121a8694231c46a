package com.selrovel.opensdk.service;

import com.selrovel.opensdk.exception.ServiceException;
import com.selrovel.opensdk.model.GameRank;
import com.selrovel.opensdk.model.Notice;
import com.selrovel.opensdk.model.Rank;
import com.selrovel.opensdk.model.RankList;
import com.selrovel.opensdk.model.RollUps;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏排行服务类，该service提供跟游戏相关的操作
 *
 */
public interface LWOpenApiGameService {

	/**
	 * 将数据上传到服务器，并获取该用户的排行GameRank信息
	 * @param param 用户需要更新和获取的排行数组
	 * @param userExtra 用户上传的特殊数据
	 * @return GameRank排行信息
	 * @throws ServiceException
	 */
	public GameRank upLoadValue(ArrayList<Rank>param, String userExtra) throws ServiceException;

	/**
	 * 请求对应排行榜的相关用户排行信息
	 * @param key 对应的排行口令
	 * @param rollUp 排行更新方式
	 * @param offset 指定排行起始位置
	 * @param size 排行的数量
	 * @return 排行榜信息
	 * @throws ServiceException
	 */
	public RankList requestRankList(String key, RollUps rollUp, int offset, int size) throws ServiceException;

	/**
	 * 请求用户相关的排行信息
	 * @param param 需要查询的排行数组
	 * @return rank信息
	 * @throws ServiceException
	 */
	public GameRank requestSelfGameInfo(ArrayList<Rank>param) throws ServiceException;

	/**
	 * 发送排行更新通知给相关用户id
	 * @param receiveid 通知发送的用户id
	 * @param gameinfo 服务器需要记录的和显示的简单信息
	 * @return 服务器是否返回成功
	 */
	public boolean sendNoticeToUser(String receiveid, String gameinfo) throws ServiceException;

	/**
	 * 请求排行通知信息
	 * @return 通知记录的信息
	 * @throws com.selrovel.opensdk.exception.ServiceException
	 */
	public List<Notice> requestNoticeList() throws ServiceException;

	/**
	 * 通知信息查询
	 * @param type 信息类型
	 * @param offset 指定排行起始位置
	 * @param size 查询数量
	 * @return 通知信息列表
	 * @throws ServiceException
	 */
	List<Notice> requestHistoryNoticeList(String type, int offset, int size) throws ServiceException;

	/**
	 * 上报游戏开始
	 * @return 服务器是否返回成功
	 * @throws ServiceException
	 */
	boolean startGame() throws ServiceException;
}
