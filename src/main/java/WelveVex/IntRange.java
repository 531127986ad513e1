package WelveVex;

/**
 * 数字范围
 */
class IntRange
{

    /**
     * 开始和结束位置
     */
    int start, end;

}
