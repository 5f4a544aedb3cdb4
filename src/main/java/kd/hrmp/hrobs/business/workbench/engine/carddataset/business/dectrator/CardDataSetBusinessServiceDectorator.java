/*
 * Wraps the concrete card data set service chosen for one data set and applies shared rules around
 * it. The constructor reads the data set's type record, creates the class named there by
 * reflection and passes it the bound base data id, then reads the default page size and the limit
 * switch from workbench config. Preview and runtime data calls fill in default paging, optionally
 * run through a limit pool, validate the request before and the result after the delegate call,
 * then cut the rows down to the requested page.
 */
package kd.hrmp.hrobs.business.workbench.engine.carddataset.business.dectrator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.business.AbstractCardDataSetBusinessService;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.business.ICardDataSetBusinessService;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.business.limit.ILimitPool;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.business.limit.LimitPoolFactory;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.business.validate.CardDataSetValidator;
import kd.hrmp.hrobs.business.workbench.engine.helper.WbBaseConfigServiceHelper;
import kd.hrmp.hrobs.business.workbench.engine.service.impl.CardDataSetConfigDomainServiceImpl;
import kd.hrmp.hrobs.business.workbench.engine.service.impl.CardDataSetTypeDomainServiceImpl;

/**
 * @desc 卡片数据集装饰器，对卡片的相应接口进行增强，统一处理参数和返回值
 *
 */
public class CardDataSetBusinessServiceDectorator implements ICardDataSetBusinessService{

    private static final Log LOG = LogFactory.getLog(CardDataSetBusinessServiceDectorator.class);
    /**
     * Starts at 1000 and is replaced in initConfig only by a value that parses as an int. It is
     * used both as the default request page size and as the fallback maximum page size in runtime
     * config.
     */
    public int defaultPageSize = 1000;
    /**
     * When true, data calls go through a limit pool instead of running directly.
     */
    private boolean openLimitFlag;
    private final ICardDataSetBusinessService service;

    /**
     * The delegate is resolved before config is read, so an unknown data set id throws
     * IllegalArgumentException before any config lookup.
     */
    public CardDataSetBusinessServiceDectorator(Long cardDataSetId) {
        this.service = getService(cardDataSetId);
        initConfig();
    }

    /**
     * An empty or unparseable wb_ds_default_pagesize leaves defaultPageSize at 1000; a parse
     * failure is only logged.
     */
    private void initConfig(){
        String defaultPageSizeStr = WbBaseConfigServiceHelper.getConfigVal("wb_ds_default_pagesize");
        if (StringUtils.isNotEmpty(defaultPageSizeStr)) {
            try {
                defaultPageSize = Integer.parseInt(defaultPageSizeStr);
            }catch (Exception e){
                LOG.warn("workbench defaultPageSize:{} not convert to int!", defaultPageSizeStr);
            }
        }
        openLimitFlag = WbBaseConfigServiceHelper.getBooleanConfigVal("wb_ds_open_limit");
    }

    /**
     * Loads the data set record with its type id and bound data info, then loads the type's
     * defaultclass. The class named there must extend AbstractCardDataSetBusinessService, or the
     * cast below fails.
     */
    private ICardDataSetBusinessService getService(Long cardDataSetId){
        DynamicObject cardDataSetConfigDy = CardDataSetConfigDomainServiceImpl.getInstance().findById(cardDataSetId, "wbgroup.id,dstype.id,binddatainfo");
        if (cardDataSetConfigDy == null) {
            LOG.error("workbench cardDataSetConfig not found, cardDataSetId:{}", cardDataSetId);
            throw new IllegalArgumentException(
                    String.format(ResManager.loadKDString("数据集ID为：%1$s 的数据不存在, 请检查后再试。", "CardDataSetBusinessServiceDectorator_1", "hrmp-hrobs-business", new Object[0]), cardDataSetId));
        }
        // dstype
        String basedatainfoId = cardDataSetConfigDy.getString("binddatainfo");
        long dsTypeId = cardDataSetConfigDy.getLong("dstype.id");
        DynamicObject cardDataSetTypeDy = CardDataSetTypeDomainServiceImpl.getInstance().findById(dsTypeId, "commontype,defaultclass");
        // The type record is used without a null check, so its id must point to an existing type.
        String defaultclass = cardDataSetTypeDy.getString("defaultclass");
        AbstractCardDataSetBusinessService service = (AbstractCardDataSetBusinessService) TypesContainer.createInstance(defaultclass);
        service.setBaseDataInfoId(basedatainfoId);
        return service;
    }

    @Override
    public CardDataSetConfig getDesignConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        // Design config passes through unchanged, with no paging or validation.
        return service.getDesignConfig(cardDataSetId, cardDataSetReq);
    }

    /**
     * 设计器-获取数据集明细表格的数据
     */
    @Override
    public CardDataSetResult getPreviewData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        // ListComposite and RankComposite requests keep whatever paging they carry. All other
        // components get page 1 and defaultPageSize, but only where those values are not already
        // set.
        if (!("ListComposite".equals(cardDataSetReq.getComponentName()) || "RankComposite".equals(cardDataSetReq.getComponentName()))) {
            cardDataSetReq.setPageNumIfAbsent(1).setPageSizeIfAbsent(defaultPageSize);
        }

        String traceId = RequestContext.get().getTraceId();
        LOG.info("workbench openLimitFlag:{}", openLimitFlag);
        if (openLimitFlag) {
            // The caller's trace id is stored only if the request does not already have one, so a
            // request that passes through again keeps its first trace id.
            cardDataSetReq.putParamIfAbsent("mainTraceId", traceId);
            // A pool is created for each call from the data set id and request, and the result
            // comes from the task submitted to it.
            ILimitPool pool = LimitPoolFactory.createLimitPool(cardDataSetId, cardDataSetReq);
            return pool.submit(() -> {
                try {
                    LOG.info("workbench submit traceid:{}", traceId);
                    return doGetPreviewData(cardDataSetId, cardDataSetReq);
                } catch (Exception exception) {
                    LOG.error(exception);
                    // The exception is logged here and rethrown, so the caller still receives the
                    // failure.
                    throw exception;
                }
            });
        } else {
            return doGetPreviewData(cardDataSetId, cardDataSetReq);
        }

    }

    /**
     * Validation, the delegate call, response validation and paging run in this order on both the
     * limited and the direct path.
     */
    private CardDataSetResult doGetPreviewData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        LOG.info("workbench cardDataSetId:{}, req:{}", cardDataSetId, cardDataSetReq);
        // 参数校验 计算url防越权 应该在计算前做
        CardDataSetValidator.validateReq(cardDataSetId,cardDataSetReq);

        CardDataSetResult previewData = service.getPreviewData(cardDataSetId, cardDataSetReq);
        // 防止计算公式脚本中出现分页内容
        CardDataSetValidator.validateResp(cardDataSetId,previewData);
        // 分页处理
        return doGetSplitData(cardDataSetId, cardDataSetReq, previewData);
    }

    @Override
    public CardDataSetConfig getRuntimeConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        // Only the delegate's max page size is adjusted; every other setting is returned as the
        // delegate built it.
        CardDataSetConfig runtimeConfig = service.getRuntimeConfig(cardDataSetId, cardDataSetReq);
        Integer maxPageSize = runtimeConfig.getMaxPageSize();
        if (maxPageSize == null || maxPageSize <= 0) { // 没配置时使用默认分页大小
            runtimeConfig.setMaxPageSize(defaultPageSize);
        }

        return runtimeConfig;
    }

    /**
     * 运行时-获取数据集明细表格的数据
     */
    @Override
    public CardDataSetResult getData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        // Applies the same default paging as preview, with the same exemption for list and rank
        // components.
        if (!("ListComposite".equals(cardDataSetReq.getComponentName()) || "RankComposite".equals(cardDataSetReq.getComponentName()))) {
            cardDataSetReq.setPageNumIfAbsent(1).setPageSizeIfAbsent(defaultPageSize);
        }

        String traceId = RequestContext.get().getTraceId();
        LOG.info("workbench openLimitFlag:{}", openLimitFlag);
        if (openLimitFlag) {
            // 熔断用
            cardDataSetReq.putParamIfAbsent("mainTraceId", traceId);
            ILimitPool pool = LimitPoolFactory.createLimitPool(cardDataSetId, cardDataSetReq);
            return pool.submit(() -> {
                try {
                    LOG.info("workbench submit traceid:{}", traceId);
                    return doGetData(cardDataSetId, cardDataSetReq);
                } catch (Exception exception) {
                    LOG.error(exception);
                    throw exception;
                }
            });
        } else {
            return doGetData(cardDataSetId, cardDataSetReq);
        }

    }

    /**
     * Runtime counterpart of doGetPreviewData, calling the delegate's getData instead of
     * getPreviewData.
     */
    private CardDataSetResult doGetData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
        LOG.info("workbench cardDataSetId:{}, req:{}", cardDataSetId, cardDataSetReq);
        // 参数校验 计算url防越权 应该在计算前做
        CardDataSetValidator.validateReq(cardDataSetId,cardDataSetReq);

        CardDataSetResult data = service.getData(cardDataSetId, cardDataSetReq);
        // 防止计算公式脚本中出现分页内容
        CardDataSetValidator.validateResp(cardDataSetId,data);
        // 分页处理
        return doGetSplitData(cardDataSetId, cardDataSetReq, data);
    }

    /**
     * 分页处理 后端只处理: reqPageSize<=0: 不处理，全量返回  reqPageSize>0: 返回本页数据
     */
    private CardDataSetResult doGetSplitData(Long cardDataSetId, CardDataSetReq cardDataSetReq, CardDataSetResult data) {
        // An empty or missing row list sets total to 0 and returns before any paging values are
        // written.
        List<List<Object>> dataBodyLists = data.getDataBodyList();
        if (HRCollUtil.isEmpty(dataBodyLists)) {
            data.setTotal(0);
            return data;
        }
        int dataSize = dataBodyLists.size();
        // Total is the full row count before slicing, so a caller can compute the page count.
        data.setTotal(dataSize);

        // 暂仅支持按page分页
        int pageSize = cardDataSetReq.getPageSize();
        // A page number below 1 is treated as page 1.
        int pageNum = Math.max(cardDataSetReq.getPageNum(), 1);

        LOG.info("workbench cardDataSetId:{}, dataSize:{}, reqPageSize:{}, defaultPageSize:{}", cardDataSetId, dataSize, pageSize, defaultPageSize);
        // With no positive page size the result goes back whole, with pageNum and pageSize left
        // unset.
        if (pageSize <= 0) {
            return data;
        }
        data.setPageNum(pageNum);
        data.setPageSize(pageSize);

        // Rows are cut only when there are more rows than one page; otherwise the full list is
        // kept whatever pageNum is. For example, with 25 rows and page size 10, page 3 gives
        // indexes 20 to min(30, 25) = 25, which is 5 rows. Page 4 starts at 30, which is at least
        // 25, so it gives an empty list.
        if (dataSize > pageSize) {
            int fromIndex = (pageNum - 1) * pageSize;
            int toIndex = Math.min(pageNum * pageSize, dataSize);
            if (fromIndex >= dataSize) {
                data.setDataBodyList(new ArrayList<>(0));
            } else {
                // subList returns a view backed by the delegate's row list, not a copy.
                data.setDataBodyList(dataBodyLists.subList(fromIndex, toIndex));
            }
        }
        return data;
    }
}
